/*
 * Wraps the shared core as a lazily created singleton for sending and receiving messages.
 * addListener stores the app listener and registers an adapter with the core that forwards
 * incoming messages and settles per-send callbacks kept in callbackMap under keys of the form
 * sendMessage plus a number. The send methods store their callback before handing the content to
 * the core. clear tears everything down and drops the singleton so the next getInstance builds a
 * fresh one.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 即时消息管理
 */
@KeepMe
public class XHChatManager implements IXHChatManager {
    private static XHChatManager instance;
    IXHChatManagerListener chatManagerListener;
    private SelroBexCore core = SelroBexCore.getInstance();
    Map callbackMap = new HashMap();

    private XHChatManager() {

    }

    /**
     * Creates the instance on first call and again after clear has reset it.
     */
    public static XHChatManager getInstance() {
        if (instance == null) {
            instance = new XHChatManager();
        }
        return instance;
    }

    @Override
    public void addListener(IXHChatManagerListener listener) {
        chatManagerListener = listener;
        // Each call registers a new adapter with the core; the adapter reads chatManagerListener
        // only when an event arrives, so a later replacement or clearing of the listener is seen
        // without re-registering.
        core.a(new IStarIMC2CListener() {
            @Override
            public void a(XHIMMessage message) {
                if (chatManagerListener != null) {
                    chatManagerListener.onReceivedSystemMessage(message);
                }
            }

            @Override
            public void b(XHIMMessage message) {
                if (chatManagerListener != null) {
                    chatManagerListener.onReceivedMessage(message);
                }
            }

            @Override
            public void a(int messageId) {
                // Example: messageId 42 gives key sendMessage42; a stored callback gets
                // success(42) and is removed so it fires once, and an unknown id is ignored.
                String mapKey = "sendMessage" + messageId;
                if (callbackMap.containsKey(mapKey)) {
                    ((IXHResultCallback) callbackMap.get(mapKey)).success(messageId);
                    callbackMap.remove(mapKey);
                }
            }

            @Override
            public void b(int messageId) {
                String mapKey = "sendMessage" + messageId;
                if (callbackMap.containsKey(mapKey)) {
                    ((IXHResultCallback) callbackMap.get(mapKey)).failed(messageId + "");
                    callbackMap.remove(mapKey);
                }
            }
        });
    }

    @Override
    public void clear() {
        instance = null;
        if (chatManagerListener != null) {
            chatManagerListener = null;
        }
        // The core outlives this manager: its listener goes too, or a late send result reads the nulled map.
        core.a((IStarIMC2CListener) null);
        core = null;
        callbackMap.clear();
        callbackMap = null;
    }

    @Override
    public XHIMMessage sendMessage(String targetId, String content, IXHResultCallback callback) {
        // Without a callback nothing is stored, and the adapter ignores any later result for this
        // send.
        if (callback != null) {
            callbackMap.put(new StringBuilder("sendMessage").append(StarIMMessageBuilder.a()).toString(), callback);
        }
        return core.a(content, targetId);
    }

    @Override
    public XHIMMessage sendOnlineMessage(String targetId, String content, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put(new StringBuilder("sendMessage").append(StarIMMessageBuilder.a()).toString(), callback);
        }
        return core.b(content, targetId);
    }

}
