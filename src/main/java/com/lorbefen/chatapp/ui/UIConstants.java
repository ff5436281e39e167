/*
 * Lazily builds and caches, in static fields, two icon typefaces loaded from assets and a table of
 * emoticon drawables keyed by bracketed tags such as "[smiley01]". The image getter looks each tag
 * up in that table, so Html can render the tags as inline images 26 density-independent pixels
 * square. Each cache is filled on its first call and returned unchanged afterwards.
 */
package com.lorbefen.chatapp.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.guiang.chatapp.china.R;

import java.util.HashMap;
import java.util.Map;

public class UIConstants {

	/**
	 * Null until the first getIonTypeface call; later calls reuse the loaded font whatever context
	 * they pass.
	 */
	private static Typeface ionTypeface;
	private static Typeface ionTypeface1;
	private static Map<String, Drawable> emoticonsMap;
	private static Html.ImageGetter emoticonGetter;
	
	public static Typeface getIonTypeface(Context context){
		if (ionTypeface==null){
			ionTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ionicons.ttf");
		}
		return ionTypeface;
		
	}
	
	public static Typeface getIonTypeface1(Context context){
		if (ionTypeface1==null){
			ionTypeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/ionicons1.ttf");
		}
		return ionTypeface1;
		
	}
	
	/**
	 * The getter is created once and keeps the context from its first call; later calls get the
	 * same instance even when they pass another context.
	 */
	public static Html.ImageGetter getEmoticonGetter(final Context context){
		if (emoticonGetter ==null){
			emoticonGetter = new Html.ImageGetter() {
	
	            float scale = context.getResources().getDisplayMetrics().density;;
	            // Rounds 26 dp to whole pixels: at density 1.5, 26 * 1.5 + 0.5 = 39.5, cast to 39;
	            // at density 2.0 it gives 52.
	            int pixels = (int) (26 * scale + 0.5f) ;

	            @Override
	            public Drawable getDrawable(String source) {
	            	// A source with no entry in the map yields null, which Html draws as an unknown image.
	            	Drawable d =  getEmoticonsMap(context).get(source);
	            	if (d != null) {
	            		// The bounds are set on the drawable held in the map, so every image using
	            		// the same tag shares this one instance.
	            		d.setBounds(0,0,pixels,pixels);
	            	}
	                return d;
	            }
	        };
		}
		return emoticonGetter;
	}
	
	/**
	 * The map is filled once, loading each drawable from resources at that time; every later call
	 * returns the same map and drawables.
	 */
	public static Map<String, Drawable> getEmoticonsMap(final Context context){
		if (emoticonsMap==null){
			emoticonsMap = new HashMap<String, Drawable>();
			emoticonsMap.put("[smiley01]", context.getResources().getDrawable(R.drawable.smiley01));
			emoticonsMap.put("[smiley02]", context.getResources().getDrawable(R.drawable.smiley02));
			emoticonsMap.put("[smiley03]", context.getResources().getDrawable(R.drawable.smiley03));
			emoticonsMap.put("[smiley04]", context.getResources().getDrawable(R.drawable.smiley04));
			emoticonsMap.put("[smiley05]", context.getResources().getDrawable(R.drawable.smiley05));
			emoticonsMap.put("[smiley06]", context.getResources().getDrawable(R.drawable.smiley06));
			emoticonsMap.put("[smiley07]", context.getResources().getDrawable(R.drawable.smiley07));
			emoticonsMap.put("[smiley08]", context.getResources().getDrawable(R.drawable.smiley08));
			emoticonsMap.put("[smiley09]", context.getResources().getDrawable(R.drawable.smiley09));
			emoticonsMap.put("[smiley10]", context.getResources().getDrawable(R.drawable.smiley10));
			emoticonsMap.put("[smiley11]", context.getResources().getDrawable(R.drawable.smiley11));
			emoticonsMap.put("[smiley12]", context.getResources().getDrawable(R.drawable.smiley12));
			emoticonsMap.put("[smiley13]", context.getResources().getDrawable(R.drawable.smiley13));
			emoticonsMap.put("[smiley14]", context.getResources().getDrawable(R.drawable.smiley15));
			emoticonsMap.put("[smiley15]", context.getResources().getDrawable(R.drawable.smiley16));
			emoticonsMap.put("[smiley16]", context.getResources().getDrawable(R.drawable.smiley17));
			emoticonsMap.put("[smiley17]", context.getResources().getDrawable(R.drawable.smiley18));
			
			// Uses the same 26 dp sizing as the getter, applied once to every cached drawable, so
			// callers of the map get sized bounds even without the getter.
			float scale = context.getResources().getDisplayMetrics().density;;
	        int pixels = (int) (26 * scale + 0.5f);
			for (Drawable d : emoticonsMap.values()){
				d.setBounds(0,0,pixels,pixels);
			}
			
		}
		return emoticonsMap;
	}
}
