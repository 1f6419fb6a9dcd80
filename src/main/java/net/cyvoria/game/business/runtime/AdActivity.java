/*
 * Shows a full-screen ad. The activity inflates its ad layout, finds the image view and the
 * ad_time text view, and passes both to AdManager.showFullAd with itself as context; AdManager
 * does the actual display.
 */
package net.cyvoria.game.business.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.cyvoria.game.R;
import net.cyvoria.game.business.advertise.AdManager;

public class AdActivity extends Activity{

	private Context context;
	private ImageView pic;
	private TextView time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		context = this;
		pic = findViewById(R.id.ad_img);
		time = findViewById(R.id.ad_time);
		
		AdManager.getInstance().showFullAd(pic, time, context);
	}
	
}
