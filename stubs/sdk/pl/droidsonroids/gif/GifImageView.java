/*
 * Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose native gif
 * decoder cannot load on the JVM; not the library rebuilt. It is a plain ImageView: a gif shows
 * its first frame through the platform decoder.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
