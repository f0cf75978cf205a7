// Stand-in for the AppBrain SDK's entry class: no offer service here; showing offers opens a fixed example page.
package com.appbrain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class d_2 {
	public static void b(Context context) {
	}

	public static Offers a() {
		return new Offers();
	}

	public static class Offers {
		public void b(Context context) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.example.com/")));
		}
	}
}
