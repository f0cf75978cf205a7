/*
 * One tappable row in a recommendation list: the owner sets the icon, title and target URI, and a
 * tap asks the system to view that URI.
 */
package com.quametor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.kklivewallpaper.meow.R;

public final class AppItemView extends TextView implements View.OnClickListener{
	
	private String uri;
	
	public AppItemView(Context context){
		super(context);
		
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablePadding(8);
        setPadding(16, 0, 0, 0);
        setBackgroundResource(R.drawable.textview_selectcolor);
        setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
				
		try{
	        // Any failure, such as a URI that was never set or no app able to open it, is caught
	        // and ignored, so the tap does nothing.
	        Intent viewintent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
	        getContext().startActivity(viewintent);
		}catch(Exception e){
		}
        
	}
	
	public void setIcon(Drawable icon){
		if(icon != null){
			icon.setBounds(8, 8, AppConfig.iconSize, AppConfig.iconSize);
			Drawable dr = getResources().getDrawable(R.drawable.textview_border);
			if(dr != null)
				dr.setBounds(0, 0, 0, 8);
			setCompoundDrawables(icon, null, null, dr);
		}
	}
	
	public void setTitle(String title){
		if(title != null){
			setText("   " + title);
			setTextSize(20);
		}
	}
	
	public void setUri(String v){
		uri = v;
	}
		
}
