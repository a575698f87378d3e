package eu.peltelor.android.egeocompasspro.calibrations;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import eu.peltelor.android.egeocompasspro.R;

import java.util.HashMap;

/** Image view that animates a phone, either with a view animation
 * or by showing a sequence of frames.
 * It runs on the main UI thread (the handler is created on the thread
 * that creates the view).
 */
public final class PhoneAnimationView extends ImageView implements Runnable {
	
	/**
	 * Mode chooses what run() does. A post still pending when the mode changes runs under the new
	 * mode.
	 */
	private final int modeEmpty			= 0;
	private final int modeAnimation		= 1;
	private final int modeFrames		= 2;		
	private int mode;
	
	private static final int DELAY = 100;

	private HashMap<Integer, Integer> frames;
	private int frameIndex;
	
	private Handler handler;
	private Context context;
	/**
	 *  Instantiate all the frame into an HashMap.
	 *  Frames: 24
	 *  @param currentContext
	 *  The Context the view is running in, through which
     *  it can access the current app resources (eg: an object of type Activity)
	 */
	public PhoneAnimationView(Context currentContext) {
		super(currentContext);
		
		mode = modeEmpty;
		this.context = currentContext;
		
		frames = new HashMap<Integer, Integer>();
		
		// Frames 1 to 24 are looked up by the drawable names phone_1 to phone_24; getIdentifier
		// gives 0 for a name that does not exist.
		for (int i = 1; i < 25; i++) {
			
			int frameId = this.context.getResources().getIdentifier("phone_"+i, "drawable", this.context.getPackageName());
			
			frames.put(i, frameId);
		}
		
		// First frame as default.
		setImageResource(frames.get(1));
		
		// The handler is bound to the thread that creates the view, so posted frames run on that
		// thread.
		handler = new Handler();
		
	}// end constructor
	
	
	/**
	 * Starts the view animation defined in R.anim.animations
	 * @return void
	 */
	public final void	playIntroAnimation() {
		
		mode = modeAnimation;
		frameIndex = 0;
		this.run();
	}
	
	
	/**
	 * Animation Loop: shows the frames one after another,
	 * re-scheduling itself DELAY ms later for the next frame.
	 * @return void
	 */
	public final void playFrames() {
			
			mode = modeFrames;
			// run() pre-increments the index, so the first frame shown is 2 and the last is 24,
			// which makes 23 frames at 100 ms each. A frame still pending from an earlier call is
			// dropped, so only one sequence advances the index.
			handler.removeCallbacks(this);
			frameIndex = 1;
			this.run();
			
	}
	
	/**
	* on draw
	* @param canvas the reference to the used canvas
	* @return void
	*/
	protected final void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
	}//end on draw
	
	/**
	 * The runnable loop for carrying out the animation.
	 * @return void
	 */
	public final void run() {
		switch (mode) {
		case modeEmpty:
			
			break;
			
		case modeAnimation:
			
			Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.animations);
			
			animation.setFillEnabled(true);
			
			// Keeps the view in the animation's final state after it ends.
			animation.setFillAfter(true);
			startAnimation(animation);

			break;
			
		case modeFrames:
			
			setImageResource(frames.get(++frameIndex));

			// Stops posting once frame 24 is shown; calling playFrames again restarts the sequence
			// from frame 2.
			if (frameIndex<24) {
				handler.postDelayed(this, DELAY);
			}
			
			break;
		}
		
	}
}
