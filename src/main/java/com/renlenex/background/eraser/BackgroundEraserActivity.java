/*
 * Runs a photo background-eraser screen. A picked, camera or sample image is shrunk to fit the
 * view, shown through maskBitmap, and edited with erase, restore, lasso and tap-to-fill tools.
 * Touches are mapped from screen to bitmap coordinates, drawn live onto maskBitmap, then committed
 * into four parallel history lists that undo and redo shift to and from redo stacks.
 * redrawEditorCanvas rebuilds maskBitmap from baseBitmap by replaying that history, and once ten
 * entries are held the oldest is baked into baseBitmap. Saving rebuilds the edit at source
 * resolution and stores it in static AppConstants fields before PreviewActivity opens. onDestroy
 * writes the edited bitmap and the image path so the next launch resumes the edit.
 */
package com.renlenex.background.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.renlenex.background.eraser.activity.se.PreviewActivity;
import com.renlenex.background.eraser.activity.se.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import unnamed.AppConstants;

public class BackgroundEraserActivity extends Activity {
	
	/**
	 * sourceBitmap is the full-resolution image and scaledBitmap its display-size copy, or the
	 * same object when no shrink was needed. baseBitmap holds edits already dropped from history,
	 * maskBitmap is the working image shown in drawingView and drawn through maskCanvas, and
	 * exportBitmap is built only for saving.
	 */
	public Bitmap sourceBitmap, scaledBitmap, exportBitmap, baseBitmap, maskBitmap;
	public Canvas maskCanvas;
	public TouchImageView drawingView;
	public BrushView brushView;
	public Point screenSize;
	/**
	 * The four history lists are parallel: index i in each describes the same committed edit, so
	 * every add or remove must touch all four together.
	 */
	public ArrayList<Path> pathHistory = new ArrayList<Path>();
	/**
	 * Redo stacks mirror the four history lists: undo pushes onto their ends, redo pops from them,
	 * and a new stroke or fill clears them.
	 */
	public ArrayList<Path> redoPaths = new ArrayList<Path>();
	public ArrayList<Vector<Point>> pointHistory = new ArrayList<Vector<Point>>();
	public ArrayList<Vector<Point>> redoPoints = new ArrayList<Vector<Point>>();
	/**
	 * Stored history modes are 1 erase stroke, 2 restore stroke, 6 a pixel list cleared by a fill,
	 * and 7 lasso; tool modes 3 and 4 are both recorded as 6.
	 */
	public Vector<Integer> modeHistory = new Vector<Integer>();
	public Vector<Integer> widthHistory = new Vector<Integer>();
	public Vector<Integer> redoModes = new Vector<Integer>();
	public Vector<Integer> redoWidths = new Vector<Integer>();
	/**
	 * Pixels made transparent by the in-progress fill or color replace, kept so redraws can clear
	 * them again and restoreLastStrokePixels can put them back.
	 */
	public Vector<Point> currentPoints;
	public TextView undoText, redoText;
	public LinearLayout thresholdContainer;
	public Path currentPath;
	public ProgressBar progressBar;
	public RelativeLayout imageContainer;
	public ImageView newButton, fitButton, resetButton, shareButton, undoButton, redoButton, lassoButton, eraseButton, restoreButton, autoButton, zoomButton;
	public AdView adView;
	public LinearLayout widthContainer, topBar, bottomBar, bottomBar1, adContainer;
	/**
	 * Last move position of the current stroke, in view coordinates.
	 */
	public float touchX = 0.0F, touchY = 0.0F;
	
	/**
	 * colorTolerance is the per-channel RGB distance counted as similar; seedX and seedY are the
	 * last fill seed in bitmap pixels; moveCount counts moves of the current gesture up to
	 * maxMoves; offsetDistance is how many view pixels above the finger strokes land; canvasWidth
	 * and canvasHeight are the image area that scaleImageToView fits into; maxHistory caps undo
	 * depth.
	 */
	public int colorTolerance = 50, strokeWidth, seedX, seedY, moveCount, maxMoves = 20, offsetDistance = 250, canvasWidth, canvasHeight, maxHistory = 10;
	public int saveCount = 0, touchState = 0; //0 idle, 1 drawing, 5 panning or multi-touch
	/**
	 * brushSize is the brush diameter in screen pixels, divided by zoom to get the stroke width;
	 * topOffset is 66dp and is subtracted from tap y by the fill tools.
	 */
	public float brushSize = 70.0F, topOffset, density;
	/**
	 * touchedInside marks that the current stroke reached inside the bitmap; hasPendingChange
	 * marks that the last fill changed pixels, so the tolerance slider may redo it; pendingUndo
	 * makes the next runFloodFill revert the last fill first; loadFromStorage makes
	 * reloadEditorImage start from the saved edit; exportAsJpg makes SaveTask flatten onto white.
	 */
	public boolean touchedInside, hasPendingChange, isScaled, pendingUndo, loadFromStorage, exportAsJpg, panMode = false;
	/**
	 * Set once a stroke reaches maxMoves moves; until then a second pointer turns the gesture into
	 * pan and zoom.
	 */
	public boolean multiTouchEnabled;
	
	//1 erase, 2 restore, 3 color selecting, 4 auto, 7 lasso
	public int mode = 1;
	
	public int buttonPadding = 0;
	
	/**
	 * Filesystem path of the gallery pick, written by savePreferences and reopened on the next
	 * launch.
	 */
	public String imagePath;
	public Uri imageUri;
	
	public SeekBar offsetSeekBar = null, widthSeekBar = null, thresholdSeekBar = null;
	
	/**
	 * Name of the app-private file that holds the edited maskBitmap between sessions.
	 */
	private static final String FILE_NAME = "BITMAP_EDITED";
	
	/**
	 * Request codes that tell onActivityResult which picker answered.
	 */
	private static final int CAMERA_REQUEST = 2;
	private static final int RESULT_LOAD_IMG = 1;

	/**
	 * Reads the rotation in degrees from MediaStore's ORIENTATION column for the picked uri;
	 * onActivityResult rotates the decoded bitmap by it.
	 */
	public static int getImageOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
				null, null, null);

		// Returns 0, no turn, when the query yields no row.
		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Creates a 50dp Facebook Audience Network banner for the placement id in AppConstants and
	 * adds it to banner_container; the local adContainer shadows the field of the same name.
	 */
	public final void loadBannerAd(){
		adView = new AdView(this, AppConstants.bannerPlacementId  , AdSize.BANNER_HEIGHT_50);
  
		LinearLayout adContainer = findViewById(R.id.banner_container);

		adContainer.addView(adView);
  
		adView.loadAd();
	}

	/**
	 * Runs the final format step off the main thread: onPreExecute blocks touches, doInBackground
	 * leaves the result in AppConstants.processedBitmap and defaultFormat, and onPostExecute opens
	 * PreviewActivity and unblocks touches. prepareExportBitmap must have filled exportBitmap
	 * before execute is called.
	 */
	public class SaveTask extends AsyncTask<String,Void,Boolean> {
		@Override
		public Boolean doInBackground(String... args) 
		{
			try {
				String format;
				// JPG carries no alpha, so erased areas are flattened to white; PNG keeps them
				// transparent.
				if(exportAsJpg){
					AppConstants.processedBitmap = withWhiteBackground(exportBitmap);
					format = "jpg";
				} else {
					AppConstants.processedBitmap = exportBitmap;
					format = "png";
				}
				
				AppConstants.defaultFormat = format;
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		public void onPreExecute() 
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			progressBar.setVisibility(View.GONE);
			Intent intent = new Intent(BackgroundEraserActivity.this, PreviewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
			// Cleared only here, so touches stay blocked from onPreExecute until the preview has
			// been launched.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
	
	/**
	 * Looks up every view the other methods use; it must run before layoutViews and
	 * setupButtonListeners, which dereference these fields. The threshold panel starts hidden
	 * because the editor opens in erase mode.
	 */
	public void bindViews() {
		widthContainer = findViewById(R.id.widthcontainer);
		thresholdContainer = findViewById(R.id.thresholdcontainer);
		thresholdContainer.setVisibility(View.GONE);
		
		drawingView = findViewById(R.id.drawingImageView);
		brushView = findViewById(R.id.brushContainingView);
		topBar = findViewById(R.id.topBar);
		bottomBar = findViewById(R.id.bottomBar);
		bottomBar1 = findViewById(R.id.bottomBar1);
		imageContainer = findViewById(R.id.imageViewContainer);
		adContainer = findViewById(R.id.adContainer);
		
		newButton = findViewById(R.id.newBtn);
		fitButton = findViewById(R.id.fitBtn);
		resetButton = findViewById(R.id.resetBtn);
		shareButton = findViewById(R.id.shareBtn);
		undoButton = findViewById(R.id.undoBtn);
		undoText = findViewById(R.id.tv_undo);
		redoButton = findViewById(R.id.redoBtn);
		redoText = findViewById(R.id.tv_redo);
		lassoButton = findViewById(R.id.lassoBtn);
		eraseButton = findViewById(R.id.eraseBtn);
		restoreButton = findViewById(R.id.restoreBtn);
		autoButton = findViewById(R.id.targetAreaBtn);
		zoomButton = findViewById(R.id.zoomBtn);
				
		offsetSeekBar = findViewById(R.id.offsetSeekBar);
		offsetSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
		
		widthSeekBar = findViewById(R.id.widthSeekBar);
		widthSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));	

		thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
		thresholdSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
	}
	
	/**
	 * Sizes the panels from the screen size and density, and records canvasWidth and canvasHeight,
	 * which scaleImageToView later fits the image into.
	 */
	public void layoutViews () {

		getWindowManager().getDefaultDisplay().getSize(screenSize = new Point());


		density = getResources().getDisplayMetrics().density;

		topOffset = density * 66;

		int bottomBarH;

		// Ad bar height is chosen by screen height in dp: 1920px at density 3 is 640dp, which is
		// under 720, so the bar is 50dp, or 150px.
		if(screenSize.y / density < 400){
			bottomBarH = (int) (density * 32);
		} else if(screenSize.y / density < 720){
			bottomBarH = (int) (density * 50);
		} else {
			bottomBarH = (int) (density * 90);
		}

		Rect displayRectangle = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		
		adContainer.getLayoutParams().height = bottomBarH;
		
		// The image area takes whatever height the four bars leave.
		imageContainer.getLayoutParams().height = screenSize.y - (topBar.getLayoutParams().height +  bottomBar.getLayoutParams().height + bottomBar1.getLayoutParams().height + adContainer.getLayoutParams().height);

		// Centers the progress bar in the image area, treating it as 66dp square, with 33dp as its
		// half.
		progressBar.setTranslationX(screenSize.x / 2 - density * 33);
		progressBar.setTranslationY(imageContainer.getLayoutParams().height / 2 - density * 33);
		
		canvasWidth = screenSize.x;
		canvasHeight = imageContainer.getLayoutParams().height;

		int sidePadding = (int) (density * 55);
		// Screen width minus 105dp, split between the two slider bars; 1080px at density 3 leaves
		// 765px, so each bar gets 382px.
		int widthOffset = screenSize.x - ((int) (density * 50) + sidePadding);
		
		((LinearLayout.LayoutParams) widthSeekBar.getLayoutParams()).width = widthOffset / 2;
		((LinearLayout.LayoutParams) offsetSeekBar.getLayoutParams()).width = widthOffset / 2;
		
		// The tolerance slider spans the screen minus 80dp, but no more than 350dp.
		int thresholdWidth = screenSize.x - (int) (density * 80);
		if(thresholdWidth / density > 350)
			thresholdWidth = (int) (density * 350);
		LinearLayout.LayoutParams tParams = (LinearLayout.LayoutParams) thresholdSeekBar.getLayoutParams();
		tParams.width = thresholdWidth;
		thresholdSeekBar.setLayoutParams(tParams);
		
		// The six top buttons share the width equally, less buttonPadding.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) newButton.getLayoutParams();
		params.width = screenSize.x / 6 - buttonPadding;
		newButton.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) fitButton.getLayoutParams();
		params.width = screenSize.x / 6 - buttonPadding;
		fitButton.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) resetButton.getLayoutParams();
		params.width = screenSize.x / 6 - buttonPadding;
		resetButton.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) undoButton.getLayoutParams();
		params.width = screenSize.x / 6 - buttonPadding;
		undoButton.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) redoButton.getLayoutParams();
		params.width = screenSize.x / 6 - buttonPadding;
		redoButton.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
		params.width = screenSize.x / 6 - buttonPadding;
		shareButton.setLayoutParams(params);
		
		// The five tool buttons share the width equally.
		params = (LinearLayout.LayoutParams) lassoButton.getLayoutParams();
		params.width = screenSize.x / 5;
		lassoButton.setLayoutParams(params);

		params = (LinearLayout.LayoutParams) eraseButton.getLayoutParams();
		params.width = screenSize.x / 5;
		eraseButton.setLayoutParams(params);

		params = (LinearLayout.LayoutParams) restoreButton.getLayoutParams();
		params.width = screenSize.x / 5;
		restoreButton.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) autoButton.getLayoutParams();
		params.width = screenSize.x / 5;
		autoButton.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) zoomButton.getLayoutParams();
		params.width = screenSize.x / 5;
		zoomButton.setLayoutParams(params);
	}

	/**
	 * Wires each toolbar button to its action. pickImage, fitImageToView, undo, redo and
	 * showSaveDialog return early while touchState is not 0, so pressing one of them mid-gesture
	 * does nothing.
	 */
	public void setupButtonListeners() {
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pickImage();
			}
		});
		
		fitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fitImageToView();
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showResetDialog();
			}
		});

		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				undo();
			}
		});

		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				redo();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSaveDialog();
			}
		});

		lassoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switchToLassoMode();
			}
		});
		eraseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showEraseMode();
			}
		});
		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switchToRestoreMode();
			}
		});
		
		autoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switchToAutoMode();
			}
		});
		zoomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switchToPanMode();
			}
		});
	}
	
	/**
	 * Creates the empty in-progress path and pixel list; commitPath replaces both after each
	 * commit, so they are never shared with a history entry.
	 */
	public final void initPaths(){
		currentPath = new Path();
		currentPoints = new Vector<Point>();
	}
	
	// Bakes the oldest history entry into the base bitmap so it can be dropped from history
	public void commitFirstStroke(){
		// Always bakes index 0, so history must be non-empty; commitPath removes index 0 from all
		// four lists right after.
		int pathIndex = 0;
		Canvas cnv = new Canvas(baseBitmap);

		Paint maskPaint;
		// The loop body runs once, for index 0; continue skips the final drawPath for the modes
		// that draw themselves.
		for (int i = pathIndex; i < pathIndex + 1; i++) {
			int w = widthHistory.get(pathIndex);
			int mode = modeHistory.get(pathIndex);
			maskPaint = new Paint();
			// Erase: TRANSPARENT with SRC writes alpha 0 under the stroke, where the default
			// SRC_OVER would leave those pixels unchanged.
			if (mode == 1) {
				maskPaint.setColor(Color.TRANSPARENT);
				maskPaint.setStyle(Paint.Style.STROKE);
				maskPaint.setAntiAlias(true);
				maskPaint.setStrokeJoin(Paint.Join.ROUND);
				maskPaint.setStrokeCap(Paint.Cap.ROUND);
				maskPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC));
				maskPaint.setStrokeWidth(w);
			} else if (mode == 2) {
				maskPaint.setStrokeWidth(w);
				maskPaint.setStyle(Paint.Style.STROKE);
				maskPaint.setAntiAlias(true);
				maskPaint.setStrokeJoin(Paint.Join.ROUND);
				maskPaint.setStrokeCap(Paint.Cap.ROUND);
				BitmapShader shader = new BitmapShader(scaledBitmap,
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				maskPaint.setColor(Color.WHITE);
				maskPaint.setShader(shader);
			} else if(mode == 6) {
				Vector<Point> points = pointHistory.get(pathIndex);

				for (int p = 0; p < points.size(); p++) {
					Point point = points.get(p);
					baseBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
				}
				
				continue;
			}  else if(mode == 7) {
				
				Bitmap toUse = baseBitmap.copy(baseBitmap.getConfig(), true);
				Canvas tempCanvas = new Canvas(toUse);
				tempCanvas.drawBitmap(baseBitmap, 0, 0, null);
				
				cnv = new Canvas(baseBitmap);
				cnv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				Paint pntMode = new Paint();
				pntMode.setAntiAlias(true);
				cnv.drawPath(pathHistory.get(pathIndex), pntMode);
				pntMode.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN));
				cnv.drawBitmap(toUse, 0f, 0f, pntMode);
				continue;
			} else {
				continue;
			}
			cnv.drawPath(pathHistory.get(pathIndex), maskPaint);
		}
		
		
	}
	
	/**
	 * Rebuilds maskBitmap from scratch, drawing the base first and then every history entry in
	 * order, so undo and redo only change the lists and call this. With offScreenSave true it
	 * stops there and leaves a clean image; otherwise, in restore mode, it adds the green overlay
	 * and repaints the view.
	 */
	public void redrawEditorCanvas(boolean offScreenSave) {
		// Clearing first is needed because erase strokes only remove pixels; drawing the base over
		// stale content would leave undone edits visible.
		maskCanvas.drawColor(Color.TRANSPARENT,
				PorterDuff.Mode.CLEAR);

		maskCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
		
		for (int i = 0; i < pathHistory.size(); i++) {
			int w = widthHistory.get(i);
			int mode =  modeHistory.get(i);
			Paint maskPaint = new Paint();
			if (mode == 1) {
				maskPaint.setColor(Color.TRANSPARENT);
				maskPaint.setStyle(Paint.Style.STROKE);
				maskPaint.setAntiAlias(true);
				maskPaint.setStrokeJoin(Paint.Join.ROUND);
				maskPaint.setStrokeCap(Paint.Cap.ROUND);
				maskPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC));
				maskPaint.setStrokeWidth(w);
			} else if (mode == 2) {
				maskPaint.setStrokeWidth(w);
				maskPaint.setStyle(Paint.Style.STROKE);
				maskPaint.setAntiAlias(true);
				maskPaint.setStrokeJoin(Paint.Join.ROUND);
				maskPaint.setStrokeCap(Paint.Cap.ROUND);
				BitmapShader shader = new BitmapShader(scaledBitmap,
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				maskPaint.setColor(Color.WHITE);
				maskPaint.setShader(shader);
			} else if(mode == 6) {
				Vector<Point> points = pointHistory.get(i);

				for (int c= 0; c < points.size(); c++) {
					Point point = points.get(c);
					maskBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
				}
				continue;
			}  else if(mode == 7) {
				Bitmap toUse = maskBitmap.copy(maskBitmap.getConfig(), true);
				Canvas tempCanvas = new Canvas(toUse);
				tempCanvas.drawBitmap(maskBitmap, 0, 0, null);
				
				Canvas lassoCanvas = new Canvas(maskBitmap);
				lassoCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				Paint pntMode = new Paint();
				lassoCanvas.drawPath(pathHistory.get(i), pntMode);
				pntMode.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN));
				lassoCanvas.drawBitmap(toUse, 0f, 0f, pntMode);
				continue;
			} else {
				continue;
			}
			maskCanvas.drawPath(pathHistory.get(i), maskPaint);
		}

		if (offScreenSave) {
			return;
		} else {
			// Restore overlay: the unedited image, a translucent green wash (alpha 150 of 255),
			// then the current edit on top, so erased areas show as tinted original that restore
			// strokes can paint back. The overlay is written into maskBitmap itself, which is why
			// saving and onDestroy first redraw with offScreenSave true.
			if(mode == 2){
				Bitmap orig = maskBitmap.copy(maskBitmap.getConfig(), false);					
				maskCanvas.drawBitmap(scaledBitmap, 0f, 0f, null);
				maskCanvas.drawColor(Color.argb(150, 0, 255, 20));
				maskCanvas.drawBitmap(orig, 0f, 0f, null);
			}
			
			drawingView.invalidate();
		}
	}

	private void setSeekBarValuesSet() {
		// Width slider progress 0..150 maps to a brush of 20..170 screen pixels; the default brush
		// of 70 starts it at 50.
		widthSeekBar.setMax(150);
		widthSeekBar.setProgress((int)(brushSize - 20));
		widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				brushSize = 20 + progress;
				updateBrushSize();
			}
		});

		// The offset slider sets how far above the finger strokes land, from 0 to 350 view pixels.
		offsetSeekBar.setMax(350);
		offsetSeekBar.setProgress(offsetDistance);
		offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				offsetDistance = progress;
				updateBrushOffset();
			}
		});

		// The tolerance slider runs from 0 to 50, and only releasing it acts; dragging does
		// nothing.
		thresholdSeekBar.setMax(50);
		thresholdSeekBar.setProgress(25);
		thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Re-runs the last fill with the new tolerance. In auto mode pendingUndo makes
				// runFloodFill revert the previous fill's pixels first, so the new result replaces
				// the old one instead of adding to it. Without hasPendingChange there is no fill
				// to redo.
				if(mode == 3 || mode == 4){
					colorTolerance = seekBar.getProgress();
					if(!hasPendingChange) return;
					if(mode == 4) {
						pendingUndo = true;
						runFloodFill();
					} else if (mode == 3){
						replaceColorPixels(maskBitmap, maskBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	public void updateBrushSize(){
		// BrushView takes a radius, which is half the diameter held in brushSize.
		brushView.radius = brushSize / 2;
		brushView.invalidate();
	}

	/**
	 * Moves the brush preview to the touch point and syncs its offset and radius with the current
	 * settings.
	 */
	public void updateBrushCursor(float x, float y){
		brushView.offset = offsetDistance;
		brushView.cursorX = x;
		brushView.cursorY = y;
		brushView.radius = brushSize / 2;
		brushView.invalidate();
	}

	/**
	 * Shifts the preview by the change in offset so it follows the slider: moving from 250 to 300
	 * adds 50 to cursorY.
	 */
	public void updateBrushOffset(){
		int newVal = offsetDistance;
		float diff = newVal - brushView.offset;
		brushView.cursorY += diff;
		brushView.offset = newVal;

		brushView.invalidate();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. Views are bound before layoutViews reads their layout params, and
		// layoutViews sets screenSize and the canvas size before an image is chosen and scaled.
		// The touch listener is attached only after reloadEditorImage has created maskBitmap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		loadBannerAd();
		
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		initPaths();
		
		bindViews();

		layoutViews();
		
		setupButtonListeners();
		
		// Resumes the last session's image if its stored path still loads; otherwise it uses a
		// bundled sample, the larger one on screens wider than 500dp.
		if(!loadImageFromPrefs()) {
			if(screenSize.x > density * 500)
				sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
			else
				sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample_small);
		}
		
		// Makes reloadEditorImage start from the edit saved by onDestroy, if that file exists.
		loadFromStorage = true;
		reloadEditorImage();
		updateBrushCursor(screenSize.x / 2, screenSize.y / 2);

		drawingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				
				// With the pan tool, or a second finger early in a stroke, any partial stroke is
				// discarded by redrawing from history and resetting the path, and the event goes
				// to drawingView for pan and zoom. Once extendStroke sets multiTouchEnabled after
				// maxMoves moves, extra pointers no longer interrupt drawing.
				if (panMode || (event.getPointerCount() != 1 && !multiTouchEnabled)) {
					if (moveCount > 0)
					{	
						if (mode == 1 || mode == 2) 	{
							redrawEditorCanvas(false);
							currentPath.reset();
						} else if(mode == 7){
							currentPath.reset();
							brushView.offsetMatrix.reset();
							brushView.invalidate();
						}
						moveCount = 0;
					}
					
					drawingView.onTouchEvent(event);
					touchState = 5;
				} else {
					// A new gesture resets the per-gesture state and also passes the event to
					// drawingView.
					if (action == MotionEvent.ACTION_DOWN) {
						touchedInside = false;
						drawingView.onTouchEvent(event);
						
						touchState = 1;
						moveCount = 0;
						multiTouchEnabled = false;
						if (mode == 1 || mode == 2 || mode == 7) {
							// Records the start point for the drawing tools; the fill tools act
							// only on release.
							beginStroke(((TouchImageView) v), maskBitmap, event.getX(), event.getY());
						}
						if(mode == 7){
							brushView.startCursor(event.getX(), event.getY());
						}
						updateBrushCursor(event.getX(), event.getY());
					} else if (action == MotionEvent.ACTION_MOVE) {
						// Moves belonging to a gesture that went through the pan branch, which
						// leaves touchState at 5, are ignored here.
						if(touchState == 1) {
							touchX = event.getX();
							touchY = event.getY();
							if(mode == 7){
								brushView.moveCursor(event.getX(), event.getY());
							}
							updateBrushCursor(touchX,touchY);
							
							if (mode == 1 || mode == 2 || mode == 7) {
								extendStroke(((TouchImageView) v), maskBitmap, touchX, touchY);
									
								// Erase and restore strokes are drawn live onto maskBitmap; a
								// lasso path is not drawn onto the bitmap until release.
								if(mode != 7){
									drawCurrentStroke();
								}
							}
						}
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
						if(touchState == 1) {
							// Each auto fill tap starts at tolerance 25, and the slider is reset
							// to match.
							if (mode == 4) {
								colorTolerance = 25;
								thresholdSeekBar.setProgress(colorTolerance);
								startFloodFill(event.getX(), event.getY());
							} else if (mode == 3) {
								selectColorRegion(event.getX(), event.getY());
							} else if (mode == 1 || mode == 2 || mode == 7) {
								// A tap with no moves, or a stroke that never entered the bitmap,
								// is not committed.
								if(moveCount > 0) {
										if(mode == 7) {
											brushView.offsetMatrix.reset();
											brushView.invalidate();
											
											if(touchedInside){
												applyStrokeMask();
											}
										}
										
										if(touchedInside) {
											commitPath();
										}
								}
							}
						}
						multiTouchEnabled = false;
						moveCount = 0;
						touchState = 0;
					}
				}
				// Also clears touchState when a pan gesture ends, so undo, redo and the other
				// guarded buttons work again.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
				{
					touchState = 0;
				}
				return true;
			}

			
		});
		
		setSeekBarValuesSet();
	}
	
	/**
	 * Lasso cut on the live image: copy maskBitmap, clear it, fill currentPath, then draw the copy
	 * with SRC_IN so only the pixels inside the path remain. Filling closes the path implicitly,
	 * so the lasso need not return to its start.
	 */
	public final void applyStrokeMask(){
		Bitmap orig = maskBitmap.copy(maskBitmap.getConfig(), true);					
		Canvas stampingCanvas = new Canvas(orig);
		
		stampingCanvas.drawBitmap(maskBitmap, 0f, 0f, null);
		maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		Paint fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		maskCanvas.drawPath(currentPath, fillPaint);
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		maskCanvas.drawBitmap(orig, 0f, 0f, fillPaint);
		
		drawingView.invalidate();
	}
	
	public final void startFloodFill(float x, float y){
		// Converts a tap to bitmap pixels and starts a fill there. Example: zoom 2, translation
		// (100, 50), tap (300, 400) and topOffset 198px give y = 202 and seed (100, 76). A tap
		// outside the bitmap clears hasPendingChange and does nothing.
		hasPendingChange = false;
		float zoom = getImageZoom();
		y = y - topOffset;
		PointF translation = getImageTranslation();
		int tX = (int) ((x - translation.x) / zoom);
		int tY = (int) ((y - translation.y) / zoom);
		if(tX < 0 || tX >= maskBitmap.getWidth() || tY < 0 || tY >= maskBitmap.getHeight()) return;
		hasPendingChange = true;
		seedX = tX;
		seedY = tY;
		// A fresh tap adds a new fill rather than replacing the previous one.
		pendingUndo = false;
		runFloodFill();
	}
	
	public final void runFloodFill() {
		
		// Shows progress and blocks touches and the slider, then runs the fill in a runnable
		// posted 100 ms later on the main thread, so the progress bar can appear before the
		// blocking pixel loop. A second 100 ms post restores the UI.
		thresholdContainer.setVisibility(View.GONE);
		
		progressBar.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		thresholdSeekBar.setEnabled(false);
		
		new Handler().postDelayed(new Runnable() 
		{
		    public void run() 
		    {
				// On a slider re-run, the previous fill is reverted so the seed pixel has its
				// original color again.
				if(pendingUndo) restoreLastStrokePixels();
				floodFill(maskBitmap, new Point(seedX, seedY), maskBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);

				// hasPendingChange is false here when the seed was transparent, so nothing is
				// committed.
				if(hasPendingChange) {
					commitPath();
					clearRedoHistory();
					undoButton.setEnabled(true);
					undoText.setVisibility(View.VISIBLE);

					redoButton.setEnabled(false);
					redoText.setVisibility(View.INVISIBLE);
				}
				new Handler().postDelayed(new Runnable() 
				{
				    public void run() 
				    {
						progressBar.setVisibility(View.GONE);
						// The threshold panel reappears only if the editor is still in auto mode.
						if(mode == 4) thresholdContainer.setVisibility(View.VISIBLE);
						thresholdSeekBar.setEnabled(true);
				    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				    }  
				}, 100);
		    }  
		}, 100);
	}

	/**
	 * Unlike floodFill, it clears every similar pixel in the whole bitmap, connected or not,
	 * recording each in currentPoints; it reads all width x height pixels one by one with
	 * getPixel.
	 */
	public void replaceColorPixels(Bitmap bmImage, int targetColor, int replacementColor) {
		for (int x = 0; x < bmImage.getWidth(); x++) {
			for (int y = 0; y < bmImage.getHeight(); y++) {
				if (isColorSimilar(bmImage.getPixel(x, y), targetColor)) {
					bmImage.setPixel(x, y, replacementColor);
					currentPoints.add(new Point(x, y));
				}
			}
		}
		
		drawingView.invalidate();
	}

	/**
	 * Compares red, green and blue separately against colorTolerance; alpha is ignored except that
	 * the fully transparent value never matches. At tolerance 25, (200,100,50) and (220,90,60)
	 * differ by 20, 10 and 10 and match, while (230,100,50) differs by 30 in red and does not.
	 */
	public boolean isColorSimilar(int color1, int color2) {
		if ( color1 == Color.TRANSPARENT || color2 == Color.TRANSPARENT)
			return false;
		if (color1 == color2) {
			return true;
		} else {
			int redDifference = Math.abs(Color.red(color1)
					- Color.red(color2));
			int greenDifference = Math.abs(Color.green(color1)
					- Color.green(color2));
			int blueDifference = Math.abs(Color.blue(color1)
					- Color.blue(color2));
			if (redDifference <= colorTolerance && greenDifference <= colorTolerance && blueDifference <= colorTolerance)
				return true;
		}
		return false;
	}
	
	// Scanline fill: sweeps left from each queued point, then right from the pixel after it
	public final void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {
	    // A transparent seed is already erased, so there is nothing to fill and hasPendingChange
	    // is cleared to prevent a history entry. targetColor stays the seed's color throughout, so
	    // the region cannot drift through gradual shading.
	    if (targetColor == Color.TRANSPARENT) {
			hasPendingChange = false;
	    	return;
	    }
	    // Each queued point seeds a horizontal run, and matching neighbours above and below are
	    // queued. The queue may hold duplicates; the check below skips points that are already
	    // filled.
	    Queue<Point> queue = new LinkedList<Point>();
	    queue.add(node);
	    
	    while (queue.size() > 0) {
	        node = queue.poll();
	        // With the TRANSPARENT replacement used by runFloodFill, filled pixels fail
	        // isColorSimilar, which stops revisits and ends the loop. The replacement color must
	        // therefore never match the target.
	        if (isColorSimilar(image.getPixel(node.x, node.y), targetColor)) {
	            // Saved before the left sweep moves node, so the right sweep starts just right of
	            // the seed.
	            Point tmpNode = new Point(node.x + 1, node.y);
	        	
	        	// The left sweep runs down to column 0 and the right sweep up to the last column.
	        	while (	node.x >= 0 && isColorSimilar(image.getPixel(node.x, node.y), targetColor)) {
	        		image.setPixel(node.x, node.y, replacementColor);
	        		currentPoints.add(new Point(node.x, node.y));
	        		
	        		if((node.y > 0) && isColorSimilar(image.getPixel(node.x, node.y - 1), targetColor))queue.add(new Point(node.x, node.y - 1));
	        		if((node.y < image.getHeight() - 1) && isColorSimilar(image.getPixel(node.x, node.y + 1), targetColor))queue.add(new Point(node.x, node.y + 1));
	        		
	        		node.x--;
	        	}
	        	
	        	node = tmpNode;
	        	while (node.x < image.getWidth() && isColorSimilar(image.getPixel(node.x, node.y), targetColor)) {
	        		image.setPixel(node.x, node.y, replacementColor);
	        		currentPoints.add(new Point(node.x, node.y));
	        		
	        		if((node.y > 0) && isColorSimilar(image.getPixel(node.x, node.y - 1), targetColor))queue.add(new Point(node.x, node.y - 1));
	        		if((node.y < image.getHeight() - 1) && isColorSimilar(image.getPixel(node.x, node.y + 1), targetColor))queue.add(new Point(node.x, node.y + 1));
	        		
	        		node.x++;
	        	}
	        }
	    }
	}

	/**
	 * Starts currentPath at the point offsetDistance above the finger, in bitmap coordinates (view
	 * - translation) / zoom. Example: zoom 2, translation (100, 50), touch (300, 600) and offset
	 * 250 give y 350 and point (100, 150). The stroke width is brushSize / zoom, 70 / 2 = 35
	 * bitmap pixels, so the stroke looks brushSize wide on screen.
	 */
	public final void beginStroke(TouchImageView v, Bitmap bmImage, float xExact, float yExact) {
		
		float zoom = getImageZoom();

		yExact = yExact - offsetDistance;

		// Starting a new edit makes the redo stacks invalid.
		if(redoPaths.size() > 0)
			clearRedoHistory();
        PointF translation = getImageTranslation();
		
		int pathX = (int) ((xExact - translation.x)/zoom);
		int pathY = (int) ((yExact - translation.y)/zoom);
		
		currentPath.moveTo(pathX, pathY);
		
		int w = (int) (brushSize / zoom);
		
		strokeWidth = w;
	}

	public final void drawCurrentStroke(){
		// Draws the whole in-progress path onto maskBitmap after each move, with paints matching
		// redrawEditorCanvas so the committed result looks like the live one. Other modes get a
		// default paint, but only erase and restore call this.
		Paint paint = new Paint();

		if(mode == 1){
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC));
		} else if (mode == 2){
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			BitmapShader shader = new BitmapShader(scaledBitmap,
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			paint.setColor(Color.WHITE);
			paint.setShader(shader);
		}

		maskCanvas.drawPath(currentPath, paint);
		
		drawingView.invalidate();
	}
	
	public float getImageZoom() {
		// The current zoom and pan offset of drawingView feed every screen-to-bitmap conversion.
		return drawingView.getCurrentZoom();
	}
	
	public PointF getImageTranslation() {
		return drawingView.getTransForm();
	}
	
	public final void selectColorRegion(float x, float y){
		// Color select tool: maps the tap like startFloodFill and ignores taps outside the bitmap
		// or on an already transparent pixel. It then clears every similar pixel image-wide and
		// commits only if some pixel changed.
		hasPendingChange = false;
		float zoom = getImageZoom();
		y = y - topOffset;
        PointF translation = getImageTranslation();
		int tX = (int) ((x - translation.x) / zoom);
		int tY = (int) ((y - translation.y) / zoom);
		
		if(tX < 0 || tX >= maskBitmap.getWidth() || tY < 0 || tY >= maskBitmap.getHeight()) return;
		int pixel = maskBitmap.getPixel(tX, tY);
		if(pixel == Color.TRANSPARENT) return;
		
		seedX = tX;
		seedY = tY;
		replaceColorPixels(maskBitmap, maskBitmap.getPixel(tX, tY), Color.TRANSPARENT);
		

		if(currentPoints.size() != 0){
			hasPendingChange = true;
			
			if(redoPaths.size() > 0)
				clearRedoHistory();
			
			commitPath();
		}
	}
	
	public final void commitPath(){
		// Pushes the current edit onto the four history lists. At maxHistory (10) entries the
		// oldest is first baked into baseBitmap and removed, so committing an 11th edit bakes
		// index 0, drops to 9 entries and adds back to 10.
		if (pathHistory.size() >= maxHistory) {
			commitFirstStroke();
			pointHistory.remove(0);
			pathHistory.remove(0);
			modeHistory.remove(0);
			widthHistory.remove(0);
		}
		// The first entry makes undo available.
		if (pathHistory.size() == 0){
			undoButton.setEnabled(true);
			undoText.setVisibility(View.VISIBLE);

			redoButton.setEnabled(false);
			redoText.setVisibility(View.INVISIBLE);
		}
		
		// Tool modes 3 and 4 both store 6, a pixel list that is replayed by clearing those pixels.
		if(mode == 1)
			modeHistory.add(1);
		else if(mode == 2)
			modeHistory.add(2);
		else if(mode == 4 || mode == 3)
			modeHistory.add(6); //fill color
		else if (mode == 7)
			modeHistory.add(7);
		
		// The path and point list objects move into history and fresh ones replace them, so later
		// drawing cannot change a committed entry.
		widthHistory.add(strokeWidth);
		pathHistory.add(currentPath);
		currentPath = new Path();
		pointHistory.add(currentPoints);
		currentPoints = new Vector<Point>();
	}
	
	public void restoreLastStrokePixels(){
		// Reverts the newest history entry if it is a fill: each recorded pixel gets
		// scaledBitmap's color back, then the entry leaves all four lists without going to redo.
		// History must be non-empty, and entries of other modes are left alone.
		int stroke = pathHistory.size()-1;
		int mode = modeHistory.get(stroke);

		if(mode == 6){
			Vector<Point> points = pointHistory.get(stroke);

			for (int i = 0; i < points.size(); i++) {
				Point point = points.get(i);
				maskBitmap.setPixel(point.x, point.y, scaledBitmap.getPixel(point.x, point.y));
			}
			pointHistory.remove(stroke);
			pathHistory.remove(stroke);
			modeHistory.remove(stroke);
			widthHistory.remove(stroke);
		} 
	}
	
	public final void extendStroke(TouchImageView v, Bitmap bmImage, float xExact, float yExact) {
		// Appends the moved point, mapped as in beginStroke. moveCount stops at maxMoves (20), and
		// reaching that sets multiTouchEnabled.
		if(moveCount < maxMoves){
			moveCount++;
			if(moveCount == maxMoves){
				multiTouchEnabled = true;
			}
		}
		
		float zoom = getImageZoom();

		yExact = yExact - offsetDistance;

		PointF translation = getImageTranslation();
		
		int pathX = (int) ((xExact - translation.x) / zoom);
		int pathY = (int) ((yExact - translation.y) / zoom);
		
		// touchedInside turns on once any point lies strictly inside the bitmap; points outside
		// are still added so the path keeps its shape.
		if (!touchedInside && pathX > 0 && pathX < bmImage.getWidth() && pathY > 0 && pathY < bmImage.getHeight())
			touchedInside = true;
		
		currentPath.lineTo(pathX, pathY);
		
	}
	
	public void undo() {
		// Moves the newest entry of each history list onto its redo stack, then rebuilds the image
		// from baseBitmap and the remaining entries. It is ignored mid-gesture, and entries
		// already baked into baseBitmap can no longer be undone.
		if(touchState != 0) return;
		hasPendingChange = false;
		if (pathHistory.size() != 0)
        {
			if (pathHistory.size() == 1)
	        {
	            undoButton.setEnabled(false);
				undoText.setVisibility(View.INVISIBLE);
	        }
	        
			redoPoints.add(pointHistory.remove(pathHistory.size() - 1));
			redoPaths.add(pathHistory.remove(pathHistory.size() - 1));
			redoModes.add(modeHistory.remove(modeHistory.size() - 1));
			redoWidths.add(widthHistory.remove(widthHistory.size() - 1));
	        if (!redoButton.isEnabled()) { 
            	redoButton.setEnabled(true);
				redoText.setVisibility(View.VISIBLE);
	        }
	        
            redrawEditorCanvas(false);
		}
	}
	
	public void redo() {
		// The inverse of undo: pops the newest redo entry of each stack back onto history and
		// rebuilds.
		if(touchState != 0) return;
		hasPendingChange = false;
        if (redoPaths.size() != 0)
        {
    		if (redoPaths.size() == 1)
            {
                redoButton.setEnabled(false);
				redoText.setVisibility(View.INVISIBLE);
            }
            
            pointHistory.add(redoPoints.remove(redoPoints.size() - 1));
            pathHistory.add(redoPaths.remove(redoPaths.size() - 1));
            modeHistory.add(redoModes.remove(redoModes.size() - 1));
            widthHistory.add(redoWidths.remove(redoWidths.size() - 1));
            if (!undoButton.isEnabled())
            {
            	undoButton.setEnabled(true);
				undoText.setVisibility(View.VISIBLE);
            }
            redrawEditorCanvas(false);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  
	{
		super.onActivityResult(requestCode, resultCode, data);  
	
		if(resultCode == RESULT_CANCELED)
		{
			return;
		}
	
		// Camera result: the bitmap comes from the intent's "data" extra.
		if (requestCode == CAMERA_REQUEST &&  resultCode == RESULT_OK)
		{
			if(sourceBitmap != null){
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			sourceBitmap = (Bitmap) data.getExtras().get("data");
			// A new image starts from itself rather than from the edit saved last session.
			loadFromStorage = false;
			fitImageToView();
			reloadEditorImage();
		} 
		else if(requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK) {
			imageUri = data.getData();			
			// Remembered so that savePreferences can reopen this file on the next launch.
			imagePath = getRealPathFromUri(this, imageUri);
		
			try 
			{	
				// Opened before the current bitmaps are freed, so a uri that can't be read keeps them.
				InputStream pickedStream = getContentResolver().openInputStream(imageUri);
				if(sourceBitmap != null){
					sourceBitmap.recycle();
					sourceBitmap = null;
				}
				
				if(scaledBitmap != null){
					scaledBitmap.recycle();
					scaledBitmap = null;
				}
				
				if(maskBitmap != null){
					maskBitmap.recycle();
					maskBitmap = null;
				}
				
				sourceBitmap = BitmapFactory.decodeStream(pickedStream);
				pickedStream.close();
				Matrix mat = new Matrix();
				// Rotates by the MediaStore orientation so the image appears upright; the true
				// filter flag smooths the resample.
				mat.postRotate(getImageOrientation(getBaseContext(), data.getData()));
				sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), mat, true);
            
				loadFromStorage = false;
				fitImageToView();
				reloadEditorImage();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up the file path in the DATA column for the uri; getColumnIndexOrThrow throws if the
	 * provider has no such column.
	 */
	public String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Opens the gallery picker; the result arrives in onActivityResult under RESULT_LOAD_IMG.
	 */
	public void pickImage() {
		if(touchState != 0) return;
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
	}
	
	public void fitImageToView(){
		// Resets drawingView's zoom and pan, except mid-gesture.
		if(touchState != 0) return;
		drawingView.fitToView();
	}

	public void showResetDialog() {
		// Asks before discarding all edits. Yes empties history, repaints the original, and
		// replaces baseBitmap with a fresh copy of scaledBitmap so later redraws start unedited.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				BackgroundEraserActivity.this);
		
		// set title
		alertDialogBuilder.setTitle("Warning!");

		// set dialog message
		alertDialogBuilder
			.setMessage("Progress will be lost. Are you sure?")
			.setNeutralButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
					dialog.cancel();
				}
			})
			.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					clearHistory();
					
					maskCanvas.drawBitmap(scaledBitmap, 0f, 0f, null);

					if(baseBitmap != null){
						baseBitmap.recycle();
						baseBitmap = null;
					}
					baseBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
					
					drawingView.invalidate();

					undoButton.setEnabled(false);
					undoText.setVisibility(View.INVISIBLE);

					redoButton.setEnabled(false);
					redoText.setVisibility(View.INVISIBLE);

					hasPendingChange = false;
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
	}
	
	public void switchToAutoMode(){
		// Switches to tap-to-fill. Leaving restore mode needs a redraw to strip the green overlay,
		// and mode is set to 4 before that redraw so its overlay branch is skipped.
		// hasPendingChange is cleared when entering from another mode so the slider cannot re-run
		// an earlier fill.
		if(mode != 4){
			hasPendingChange = false;
		}
		
		widthContainer.setVisibility(View.GONE);
		thresholdContainer.setVisibility(View.VISIBLE);
		
		if(mode == 2){
			mode = 4;
			redrawEditorCanvas(false);	
		}
		
		// BrushView uses its own mode codes, which differ from this activity's mode values.
		brushView.setMode(2);
		mode = 4;
		updateToolbar(4);

		drawingView.setPan(false);
		panMode = false;
		brushView.invalidate();
	}
	
	public void switchToRestoreMode(){
		// Entering restore draws the green overlay once: the original, translucent green, then the
		// current edit on top; redrawEditorCanvas keeps adding it while mode stays 2.
		if(mode != 2){
			Bitmap orig = maskBitmap.copy(
					maskBitmap.getConfig(), false);					
			maskCanvas.drawBitmap(scaledBitmap, 0f, 0f, null);
			maskCanvas.drawColor(Color.argb(150, 0, 255, 20));
			maskCanvas.drawBitmap(orig, 0f, 0f, null);
		}
		
		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.GONE);
		
		drawingView.setPan(false);
		panMode = false;
		mode = 2;

		updateToolbar(2);
		brushView.setMode(1);
		brushView.invalidate();
	}
	
	public void switchToLassoMode(){
		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.GONE);
		
		// The same overlay removal as in switchToAutoMode.
		if(mode == 2){
			mode = 7;
			redrawEditorCanvas(false);
		}
		
		drawingView.setPan(false);
		panMode = false;
		mode = 7;
		
		updateToolbar(7);

		brushView.setMode(3);
		brushView.invalidate();
	}
	
	public void switchToPanMode(){
		// Leaves mode unchanged, so the last drawing tool resumes when another tool button clears
		// panMode; while panMode is set, every touch goes to drawingView.
		drawingView.setPan(true);
		panMode = true;
		
		updateToolbar(5);

		brushView.setMode(0);
		brushView.invalidate();
	}
	
	public void updateToolbar(int tMode){
		// Resets every tool icon, then highlights the one for tMode: 7 lasso, 1 erase, 4 auto, 2
		// restore, 5 pan; any other value highlights none.
		lassoButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_lasso));
		eraseButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_eraser));
		autoButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_auto));
		restoreButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_restore));
		zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_zoom));
		
		if(tMode == 7){
			lassoButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_lasso_1));
		} else if(tMode == 1){
			eraseButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_eraser_1));
		} else if(tMode == 4){
			autoButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_auto_1));
		} else if(tMode == 2){
			restoreButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_restore_1));
		} else if(tMode == 5){
			zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_zoom_1));
		}
	}
	
	public void showEraseMode(){
		// Used by the erase button and by reloadEditorImage. Coming from restore mode, it redraws
		// with mode already 1, but only when history has entries.
		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.GONE);
		
		if(mode == 2){
			mode = 1;
			if(pathHistory.size() > 0){
				redrawEditorCanvas(false);		
			}
		}
		
		drawingView.setPan(false);
		panMode = false;
		mode = 1;
		updateToolbar(1);
		brushView.setMode(1);
		brushView.invalidate();
	}

	public void showSaveDialog() {
		// In restore mode maskBitmap carries the overlay, so a clean offscreen redraw comes first,
		// the export is built from it, and the overlay is drawn back. The export is built before
		// the dialog opens, so the button choice only picks the format.
		if(touchState != 0) return;

		if(mode == 2){
			redrawEditorCanvas(true);
			prepareExportBitmap();	
			
			Bitmap orig = maskBitmap.copy(
					maskBitmap.getConfig(), false);					
			maskCanvas.drawBitmap(scaledBitmap, 0f, 0f, null);
			maskCanvas.drawColor(Color.argb(150, 0, 255, 20));
			maskCanvas.drawBitmap(orig, 0f, 0f, null);
		} else {
			prepareExportBitmap();			
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				BackgroundEraserActivity.this);
		
		// set title
		alertDialogBuilder.setTitle("Save");
		alertDialogBuilder
	      .setMessage("Save your image as:\nPNG - Transparent Background\nJPG - White Background")
	      .setCancelable(false)
	      .setNeutralButton("PNG",new DialogInterface.OnClickListener() 
	      {
		      public void onClick(DialogInterface dialog,int id) 
		      {
		    	  dialog.cancel();
		    	  progressBar.setVisibility(View.VISIBLE);
		    	  exportAsJpg = false;
		    	  new SaveTask().execute();
		      }
	       })
	       .setNegativeButton("JPG",new DialogInterface.OnClickListener() 
	       {
		       public void onClick(DialogInterface dialog,int id) 
		       {
		    	  dialog.cancel();
		    	  progressBar.setVisibility(View.VISIBLE);
		    	  exportAsJpg = true;
		    	  new SaveTask().execute();
		       }
	       })
	      .setPositiveButton("Cancel",new DialogInterface.OnClickListener() 
	      {
		      public void onClick(DialogInterface dialog,int id) {
		    	  dialog.cancel();
		       }
	      });
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
	 
		// show it
		alertDialog.show();
	}

	public Bitmap withWhiteBackground(Bitmap bitmap) { 
		// Returns a new ARGB_8888 bitmap filled white with the image drawn over it, so transparent
		// pixels turn white and half-transparent edges blend toward white; the input bitmap is
		// left as it was.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); 

		Canvas canvas = new Canvas(output); 

		output.eraseColor(Color.WHITE);

		canvas.drawBitmap(bitmap, 0, 0, null); 

		return output; 
	} 
	

	@Override
	public void onPause() {
		super.onPause();
	}

	public final void prepareExportBitmap(){
		// When the editor worked on a shrunken copy, only the edit's alpha is carried back to full
		// resolution; the colors come from sourceBitmap.
		if(isScaled)
		{
			//get the transparency points
			Bitmap exportMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			Canvas mask = new Canvas(exportMask);

			// exportMask starts opaque white. DST_OUT with maskBitmap stretched to the source size
			// removes it where the edit is opaque, leaving exportMask opaque exactly where pixels
			// were erased.
			Paint maskPaint = new Paint();
			maskPaint.setColor(Color.WHITE);
			Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
			Rect dst = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			mask.drawRect(dst, maskPaint);
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			mask.drawBitmap(maskBitmap, src, dst, maskPaint);

			//prepare the export bitmap
			exportBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			Canvas exportCanvas = new Canvas(exportBitmap);
			exportCanvas.drawBitmap(sourceBitmap, 0, 0, null);
			Paint cutPaint = new Paint();
			// A second DST_OUT punches those erased areas out of the full-size image. An erased
			// pixel (mask alpha 0) gives exportMask alpha 255 and export alpha 0; a kept pixel
			// (mask alpha 255) gives exportMask 0 and export 255.
			cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			exportCanvas.drawBitmap(exportMask, 0, 0, cutPaint);			
		} else {
			// No scaling happened, so the edit already has the source size.
			exportBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
		}
	}

	public void reloadEditorImage(){
		// Rebuilds all working bitmaps for sourceBitmap. It scales the image, picks the base (the
		// saved edit when loadFromStorage is set and the file decodes, else the scaled image),
		// creates a fresh maskBitmap showing it, clears history and switches to erase. Callers set
		// sourceBitmap and loadFromStorage first; scaleImageToView sets isScaled back to true if
		// it shrinks the image.
		isScaled = false;
		if(scaledBitmap != null){
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		if(maskBitmap != null){
			maskBitmap.recycle();
			maskBitmap = null;
		}
		maskCanvas = null;
		
		scaledBitmap = scaleImageToView(true);

		if(loadFromStorage){
			Bitmap loadedBitmap = loadSavedBitmap();
			
			if(loadedBitmap != null){
				// Copied as mutable ARGB_8888 so it can be drawn into and written with setPixel.
				baseBitmap = loadedBitmap.copy(Bitmap.Config.ARGB_8888, true);
				loadedBitmap.recycle();
			} else {
				baseBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		} else {
			baseBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		maskBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		maskCanvas = new Canvas(maskBitmap);
		
		maskCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
		drawingView.setImageBitmap(maskBitmap);
		
		clearHistory();
		
		showEraseMode();
	}
	
	
	public void clearHistory(){
		// Empties all eight history and redo lists and disables both buttons.
		undoButton.setEnabled(false);
		undoText.setVisibility(View.INVISIBLE);

		redoButton.setEnabled(false);
		redoText.setVisibility(View.INVISIBLE);
		
		pointHistory.clear();
		redoPoints.clear();
		pathHistory.clear();
		widthHistory.clear();
		modeHistory.clear();
		redoPaths.clear();
		redoWidths.clear();
		redoModes.clear();
	}
	
	
	public void clearRedoHistory(){
		// Drops the redo stacks; called when a new edit starts, so redo cannot replay over
		// different content.
		redoButton.setEnabled(false);
		redoText.setVisibility(View.INVISIBLE);
		
		redoPoints.clear();
		redoPaths.clear();
		redoWidths.clear();
		redoModes.clear();
	}
	
	public Bitmap scaleImageToView(boolean center){
		// Fits landscape images to canvasWidth and all others to canvasHeight, keeping the aspect
		// ratio: 4000x3000 with canvasWidth 1080 becomes 1080x810, ratio 0.27. If the fit would be
		// larger than the image in either dimension, it returns sourceBitmap itself, so
		// scaledBitmap and sourceBitmap are then one object and isScaled stays false.
		float imgWidth = sourceBitmap.getWidth();
		float imgHeight = sourceBitmap.getHeight();
		
		float scaleHeight, scaleWidth;
		
		if(imgWidth > imgHeight){
			scaleWidth = canvasWidth;
			scaleHeight = canvasWidth * imgHeight / imgWidth;
		} else
		{
			scaleHeight = canvasHeight;
			scaleWidth = canvasHeight * imgWidth / imgHeight;
		}
		
		if(scaleWidth > imgWidth || scaleHeight > imgHeight){
			return sourceBitmap;
		}
		
		float ratio =  scaleWidth / imgWidth;    

		float mStartX = 0;
		// Works out to about 0, since scaleHeight equals imgHeight * ratio by construction: (810 -
		// 3000 * 0.27) / 2 = 0.
		float mStartY =  (scaleHeight - imgHeight * ratio) / 2;

		Bitmap scaledBitmap = Bitmap.createBitmap((int) scaleWidth, (int) scaleHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(scaledBitmap);

		Matrix internalTransformation = new Matrix();
		internalTransformation.postTranslate(mStartX, mStartY);
		// preScale applies before the translate, so the image is shrunk first and then shifted.
		internalTransformation.preScale(ratio, ratio);   

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		
		canvas.drawBitmap(sourceBitmap, internalTransformation, paint); 
        
		isScaled = true;
		return scaledBitmap;
	}

	public void saveBitmapToStorage(Bitmap out){
		// Writes the bitmap as PNG to the app-private FILE_NAME, replacing any earlier copy; PNG
		// ignores the quality value. Errors are only logged.
		try {
			FileOutputStream fos = openFileOutput(FILE_NAME, MODE_PRIVATE);
			
			out.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Bitmap loadSavedBitmap(){
		// Returns null when the file is absent or does not decode, which reloadEditorImage treats
		// as no saved edit.
		Bitmap out = null;
		try {
			FileInputStream in = openFileInput(FILE_NAME);

			out = BitmapFactory.decodeStream(in);

			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return out;
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public boolean loadImageFromPrefs(){
		// Reopens the image path stored by savePreferences, decodes it and applies its EXIF
		// rotation. It returns false when no path is stored, the file is gone, or decoding or EXIF
		// reading throws; a null decode makes createBitmap throw, which is caught here. onCreate
		// then falls back to a sample, and saveCount is restored either way.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String oldImagePath = preferences.getString("imagePath", "");
		saveCount = preferences.getInt("saveCount", 0);
		
		if(oldImagePath.isEmpty())
			return false;
		
		File image = new File(oldImagePath);

		if (image.exists()) {
			if(sourceBitmap != null){
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			sourceBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());

			ExifInterface exif;
			try {
				exif = new ExifInterface(image.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Matrix matrix = new Matrix();
				// Other orientations keep the identity matrix.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(180);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(270);
				}
				sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
			} catch (Exception e) {
				return false;
			}
			
			return true;
		} else {
			return false;
		}	
	}
	
	public void savePreferences(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// imagePath is written only when an image was picked this session; otherwise the
		// previously stored path stays.
		if(imagePath != null)
			editor.putString("imagePath", imagePath);

		editor.putInt("saveCount", saveCount);
		editor.apply();
	}
	
	@Override
	public void onDestroy() {
		// Persists before freeing: preferences first, then a clean offscreen redraw so the restore
		// overlay is not saved, then maskBitmap to storage. Only after that are the bitmaps
		// recycled.
		if(adView != null) adView.destroy();
		savePreferences();
		redrawEditorCanvas(true);
		saveBitmapToStorage(maskBitmap);
		
		if(baseBitmap != null){
			baseBitmap.recycle();
			baseBitmap = null;
		}
		if(sourceBitmap != null){
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if(scaledBitmap != null){
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		if(maskBitmap != null){
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if(exportBitmap != null){
			exportBitmap.recycle();
			exportBitmap = null;
		}

		super.onDestroy();
	}

	@Override    
	public void onBackPressed() {
	    // Opens StartActivity without calling super, so Back does not finish this activity.
	    Intent intent = new Intent(this, StartActivity.class);
	    startActivity(intent);
	}
}
