package com.valmeza.etas;

public final class R {
	public static final class style {
		public static final int TransparentTheme = 2131821031;
	}
	public static final class string {
		public static final int app_version = 2131755311;

		public static final int ifaa_cancel = 2131755387;
		public static final int ifaa_dialog_title = 2131755388;
		public static final int ifaa_input = 2131755389;
		public static final int ifaa_title = 2131755390;
	}

	public static final class mipmap {
		public static final int etas_fingerprint = 2131623937;
		public static final int etas_fingerprint3 = 2131623938;
		public static final int etas_fp_auth_backgroud = 2131623939;
		public static final int etas_fp_auth_backgroud_1 = 2131623940;
		public static final int face = 2131623941;
	}

	public static final class layout {
		public static final int activity_face_auth = 2131492904;

		public static final int fingerprintauth = 2131492999;
	}

	public static final class id {
		public static final int  dialog_title_image         = 2131296499;
		public static final int  face_image                 = 2131296543;
		public static final int  fpdialog                   = 2131296553;
		public static final int  ll                         = 2131296647;
		public static final int  ll_face_auth               = 2131296664;
		public static final int  ll_fallback                = 2131296665;
		public static final int  lo_fallback                = 2131296698;
		public static final int  rl                         = 2131296808;
		public static final int  success_view               = 2131296898;
		public static final int  textDialog_title           = 2131296908;
		public static final int  tvPoweredByIfaa            = 2131296945;
		public static final int  tv_cancle                  = 2131296965;
		public static final int  tv_fallback                = 2131296994;
		public static final int  tv_fpCancel                = 2131296995;
		public static final int  tv_reasion_title           = 2131297019;
	}

	public static final class drawable {
		public static final int face_background      = 2131230942;
	}

	public static final class color {
		public static final int ifaa_bule       = 2131099892;

		public static final int ifaa_ccc        = 2131099893;

		public static final int ifaa_gray_color = 2131099894;
	}

	public static final class anim {
		public static final int cycle_7        = 2130837520;

		public static final int face_auth_anim = 2130837526;

		public static final int shake          = 2130837533;
	}
}
