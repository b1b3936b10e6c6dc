// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): hands the title, text and link to
// Android's share chooser (ACTION_SEND, text/plain). The image link is not shared, as a plain text
// share carries no image.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title, text, url, titleUrl;

	/** The chooser logs in to nothing, so there is no single sign-on to switch off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The argument is ignored; ShareSDK's OnekeyShare keeps it for platforms that can post the
	 * image.
	 */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void show(Context context) {
		String link = url != null && url.length() > 0 ? url : titleUrl;
		String body = text == null ? "" : text;
		if (link != null && link.length() > 0) body = body.length() > 0 ? body + " " + link : link;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
