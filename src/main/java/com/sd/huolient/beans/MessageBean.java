/*
 * Read-only wrapper for a list of Item, each one message held as seven strings. list is null until
 * filled, and so is each Item field. time and the ids stay text, so ordering or matching messages
 * means comparing or parsing strings in the caller.
 */
package com.sd.huolient.beans;

import java.util.List;

public class MessageBean {
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    /** One chat message as the server lists it; type is the text MessageConverter.toTypeString gives. */
    public static class Item {
        private String mid;
        private String from_uid;
        private String to_uid;
        private String type;
        private String content;
        private String time;
        private String avatar;

        public String getMid() {
            return mid;
        }

        public String getFrom_uid() {
            return from_uid;
        }

        public String getTo_uid() {
            return to_uid;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
