// Stand-in for the ShareSDK library, written for this app: shares through the system chooser
// (ACTION_SEND). There is no per-platform share, so the customize callback, the title URL, the
// comment and the SSO flag are only kept.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * show() puts the title in the subject and the text and url, joined by a newline, in the body of
 * one plain-text send intent. The image URL goes in as a parsed stream extra. It opens the
 * chooser, adding a new-task flag when the context is not an Activity.
 */
public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private boolean ssoDisabled;
    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        String body = TextUtils.isEmpty(text) ? url : TextUtils.isEmpty(url) ? text : text + "\n" + url;
        if (!TextUtils.isEmpty(body)) {
            send.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
