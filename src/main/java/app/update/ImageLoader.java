package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.sd.huolient.R;
import com.sd.wsmanager.WsService;

import app.base.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's shared UI helpers: images into views, dialogs, empty views, clipboard, saved images,
 * the login and membership gates, and the links to other screens. The gate's other names
 * (requireLogin, checkLogin, checkPermission) are one-line aliases of checkVip.
 */
public class ImageLoader {
    /** Placeholder colours, picked per video or channel so neighbouring cells differ. */
    private static final int[] PLACEHOLDERS = {0xFFE0E0E0, 0xFFD0D4D9, 0xFFDCD6CE, 0xFFC9CFC9};
    private static final String LOGIN_SCREEN = "com.sd.huolient.user.UserRegisterActivity";
    private static final String MEMBER_SCREEN = "com.sd.huolient.homeui.MemberActivity";
    private static final String CHAT_SCREEN = "com.sd.messageui.activity.ChatActivity";
    private static final String WITHDRAW_RECORD_SCREEN = "com.sd.huolient.agent.AgentWithdrawRecordActivity";

    /** Readies Glide for the main screen's images. */
    public static void init(Activity activity) {
        Glide.get(activity.getApplicationContext());
    }

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /** Shows the placeholder colour while loading and when the image cannot be had. */
    public static void loadImage(Context context, String url, int placeholderColor, ImageView view) {
        ColorDrawable placeholder = new ColorDrawable(placeholderColor);
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadCircleImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    public static void loadResource(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    /** The placeholder colour for a video or channel, the same for the same key. */
    public static int placeholderFor(Context context, String key) {
        return PLACEHOLDERS[Math.abs((key == null ? "" : key).hashCode() % PLACEHOLDERS.length)];
    }

    /** A drawable with its bounds set, ready for setCompoundDrawables. */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static void setBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Titles and names come HTML-escaped ("&amp;", "&#39;"): the plain text, "" for null. */
    public static String formatText(String text) {
        return text == null ? "" : Html.fromHtml(text).toString();
    }

    /** The last path segment of a URL, without its query. */
    public static String getFileName(String url) {
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The title with the characters a file name cannot hold replaced by "_". */
    public static String sanitizeName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** A dialog without title or frame; the caller sets its content. */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /** The same, across the bottom of the screen. */
    public static Dialog createBottomDialog(Context context) {
        Dialog dialog = createDialog(context);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    /** A list's empty view: the message, centred. */
    public static View createEmptyView(Context context, String message) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(0xFF999999);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 40);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * True when the user may go on: level 0 needs a login, a higher level a membership of at
     * least that level (1 = member, 2 = year member). Otherwise the message is shown with a way
     * to log in or to become a member, and false is returned.
     */
    public static boolean checkVip(Activity activity, String message, int level) {
        if (!AppState.isLoggedIn(activity)) {
            showVipDialog(activity, message, 0);
            return false;
        }
        if (level > 0 && vipLevel(activity) < level) {
            showVipDialog(activity, message, 1);
            return false;
        }
        return true;
    }

    public static boolean requireLogin(Activity activity, String message, int level) {
        return checkVip(activity, message, level);
    }

    public static boolean checkLogin(Activity activity, String message, int level) {
        return checkVip(activity, message, level);
    }

    public static boolean checkPermission(Activity activity, String message, int level) {
        return checkVip(activity, message, level);
    }

    private static int vipLevel(Context context) {
        try {
            return Integer.parseInt(AppState.getVipLevel(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** userLevel 0 = guest (offers the login screen), otherwise a non-member (offers membership). */
    public static Dialog showVipDialog(Activity activity, String message, int userLevel) {
        boolean guest = userLevel == 0;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(guest ? "去登录" : "开通会员", (d, which) -> startScreen(activity, guest ? LOGIN_SCREEN : MEMBER_SCREEN))
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }

    /** Clears the login; the screen closes unless keepScreen. */
    public static void logout(Activity activity, boolean keepScreen) {
        AppState.logout(activity);
        WsService.start(activity); // the push leaves the old user
        ToastUtils.show(activity, "已退出登录");
        if (!keepScreen) {
            activity.finish();
        }
    }

    /** Screens are started by name: they are built on this class. */
    private static void startScreen(Context context, String className) {
        context.startActivity(new Intent().setClassName(context, className));
    }

    /** The chat with a user, outside any existing session. */
    public static void openChat(Activity activity, String uid, String username) {
        JsonObject target = new JsonObject();
        target.addProperty("uid", uid);
        target.addProperty("username", username);
        activity.startActivity(new Intent().setClassName(activity, CHAT_SCREEN)
                .putExtra("EXTRA_SESSION_ID", "")
                .putExtra("EXTRA_USER", target.toString()));
    }

    /** Customer service is a chat with the service account (R.string.customer_service_uid). */
    public static void openCustomerService(Activity activity) {
        openChat(activity, activity.getString(R.string.customer_service_uid), "在线客服");
    }

    /** Suggestions go to the service account too. */
    public static void openSuggestion(Activity activity) {
        openChat(activity, activity.getString(R.string.customer_service_uid), "意见反馈");
    }

    public static void openWithdrawRecord(Activity activity) {
        startScreen(activity, WITHDRAW_RECORD_SCREEN);
    }

    /** The user's Kuaishou profile, when the Kuaishou app is installed. */
    public static void openKsProfile(Activity activity, String ksUid) {
        Context context = activity != null ? activity : AppState.application;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://profile/" + ksUid)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtils.show(context, "您还没有安装快手");
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Tells the gallery about a new file. */
    public static void scanMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Saves a JPEG into DownloadConfig.imageDir and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(DownloadConfig.imageDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        scanMedia(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /** The share picture: the QR code on a white card. */
    public static Bitmap buildShareImage(Context context, Bitmap qr) {
        return buildPosterImage(context, null, qr, 0, null);
    }

    /**
     * The QR code drawn on the background image bgResId (a white card around it without one),
     * centred at 70 % of the height, with the title above and the note below when given.
     */
    public static Bitmap buildPosterImage(Context context, String title, Bitmap qr, int bgResId, String note) {
        Bitmap bg = bgResId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), bgResId);
        int margin = qr.getWidth() / 4;
        Bitmap poster = bg != null ? bg.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(qr.getWidth() + 2 * margin, qr.getHeight() * 4 / 3 + 2 * margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        if (bg == null) {
            canvas.drawColor(Color.WHITE);
        }
        float left = (poster.getWidth() - qr.getWidth()) / 2f;
        float top = poster.getHeight() * 0.7f - qr.getHeight() / 2f;
        canvas.drawBitmap(qr, left, top, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(margin / 2f);
        if (title != null) {
            canvas.drawText(title, poster.getWidth() / 2f, top - margin / 3f, paint);
        }
        if (note != null) {
            canvas.drawText(note, poster.getWidth() / 2f, top + qr.getHeight() + margin * 2 / 3f, paint);
        }
        return poster;
    }
}
