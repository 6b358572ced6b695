/*
 * Loads an avatar into an ImageView through ImageUtils, and every overload funnels into the
 * five-argument version, which takes a size and a circle flag. The source decides the loader: a
 * UserInfo's head image URL is fetched through SDK.fileAPI() when it starts with "/" and is
 * otherwise parsed as a URI, while a File is loaded directly. Any other source, including null,
 * gets the default avatar resource, as does a UserInfo whose URI load fails.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;

import java.io.File;

import library.image.BitmapOption;
import library.image.ImageUtils;
import library.utils.DisplayUtil;

public class Dcms {

	public static void loadAvatar(ImageView view, Object src) {
		loadAvatar(view, src, false);
	}

	public static void loadAvatar(ImageView view, Object src, boolean circle) {
		if (view != null) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Clamping to 0 turns negative layout constants such as MATCH_PARENT (-1) and
			// WRAP_CONTENT (-2) into 0 before they reach size().
			int width = Math.max(0, lp.width);
			int height = Math.max(0, lp.height);
			loadAvatar(view, src, width, height, circle);
		}
	}

	public static void loadAvatar(ImageView view, Object src, int dimen) {
		loadAvatar(view, src, dimen, dimen, false);
	}

	public static void loadAvatar(ImageView view, Object src, int dimen, boolean circle) {
		if (view != null && src != null) {
			loadAvatar(view, src, dimen, dimen, circle);
		}
	}

	public static void loadAvatar(ImageView view, Object src, int width, int height) {
		loadAvatar(view, src, width, height, false);
	}

	public static void loadAvatar(ImageView view, Object src, int width, int height, boolean circle) {
		if (view != null) {
			BitmapOption option = null;
			if (src instanceof UserInfo) {
				UserInfo userInfo = (UserInfo) src;
				String avatar = null;
				if (userInfo != null) {
					avatar = userInfo.getHeadImgUrl();
				}
				if (avatar != null && avatar.startsWith("/")) {
					option = SDK.fileAPI().getFile(avatar).image();
				} else {
					// If building the URI option throws, the exception is swallowed and option
					// stays null, so the default avatar below is used.
					try {
						option = ImageUtils.obtain(view.getContext()).uri(Uri.parse(avatar));
					} catch (Exception e) {
					}
				}
			} else if (src instanceof File) {
				File file = (File) src;
				option = ImageUtils.obtain(view.getContext()).file(file);
			}
			if (option == null) {
				option = ImageUtils.obtain(view.getContext()).resource(R.mipmap.icon_default_avatar);
			}
			option.size(width, height)
					.round(circle ? -1F : 0F)
					.border(DisplayUtil.dp2px(1), Color.WHITE)
					.display(view);
		}
	}

}
