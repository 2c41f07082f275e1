/*
 * Runs a jigsaw puzzle as a custom view. OpenFigure cuts the picture in mainBMP along paths from a
 * randomly chosen SVG mask and draws each piece into its own bitmap with a shadow and outline. It
 * then scatters the pieces beside the picture and animates them out from their home spots on
 * background threads. onTouchEvent lets each pointer grab and drag one free piece, and a piece
 * dragged close enough to its home spot is fixed there by SetFigureToPlace, which also detects
 * completion. The shared animating counter blocks touch input while any animation thread runs, and
 * figures_pos holds indices into figures in front-to-back order.
 */
package com.talvavik.puzzle.anime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("ViewConstructor")
class MainView extends View {

    /**
     * Told of every touch down, and when a finished puzzle is dismissed by a tap outside the save
     * button.
     */
    onStateChangeListener mStateChangeListener;
    void SetStateChangeListener(onStateChangeListener inListener)
    {
        mStateChangeListener = inListener;
    }

    /**
     * Returns to the start state: with start_fg set, onDraw shows only the whole picture once a
     * new mainBMP is assigned, and already_animated is cleared so the kids-mode hint can be used
     * again.
     */
    void Clear()
    {
    	already_animated=false;
    	animating.set(0);
    	puzzle_finish=false;
    	
    	start_fg=true;
    	mainBMP=null;
    	maskBMP=null;
    	
    	figures.clear();
    	figures_pos.clear();

    	System.gc();
    
    }

    Context mainContext;
    Paint mPaint = new Paint();

    /**
     * Snapping distance in pixels on each axis; OpenFigure recomputes it from the help_connect
     * preference.
     */
    int delta_stop = 15;

    public int mWidth = 0;
    public int mHeight = 0;

    /**
     * Used in the saved file name as pzNum+1.
     */
    public int pzNum;
    String pzname;
    int openMax;
    int bm_width;
    int bm_height;
    
    /**
     * Number of running animation threads, raised before each thread starts and lowered by the
     * thread when it ends; touch input is ignored while it is nonzero.
     */
    final AtomicInteger animating = new AtomicInteger();

    public Bitmap mainBMP; 
    public Bitmap maskBMP;  

    DisplayMetrics metrics;

    /**
     * Index 0 of figures_pos is the topmost piece: a grabbed piece is moved to the front, and
     * onDraw walks the list from the end so index 0 is painted last.
     */
    public ArrayList<Shape> figures = new ArrayList<Shape>();
    public ArrayList<Integer> figures_pos = new ArrayList<Integer>();
    
    /**
     * Scale is never read.
     */
    float Scale = 1000;   
    
    boolean puzzle_finish;
    boolean vibro_fg;
    boolean start_fg;
    boolean use_images=false;

    Vibrator        vibe;  //  Vibrator   

    SoundPool       soundPool;
    boolean         snd_fg;
    boolean         mus_fg;
    
    public SharedPreferences mPreferences;
    
    int bmp_help_size;
    Bitmap bmp_btn_help; 

    Bitmap bmp_btn_save; 

    Bitmap bmp_kids_mode;    
    boolean           kids_mode;    
    public MainView(Context context) {
        super(context);
        
        mainContext = context;

        metrics = getResources().getDisplayMetrics();   
        mWidth = metrics.widthPixels;
        // Height excludes 52dp, and drags are limited against it.
        mHeight = (int) (metrics.heightPixels - util.convertDpToPixel(52));
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        
        vibe = (Vibrator) mainContext.getSystemService(Context.VIBRATOR_SERVICE);
        soundPool = new SoundPool(10,  AudioManager.STREAM_MUSIC, 0);
        
        // SetFigureToPlace plays IDs 1 and 2 for these two samples, in the order they are loaded
        // here.
        soundPool.load(mainContext, R.raw.position, 1);
        soundPool.load(mainContext, R.raw.done, 1);

        mPreferences=PreferenceManager.getDefaultSharedPreferences(mainContext);

        // All three buttons are 48dp squares drawn in the top-right corner, which is also where
        // onTouchEvent tests for button taps.
        bmp_help_size=(int) util.convertDpToPixel(48);
        bmp_btn_help=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.help),bmp_help_size,bmp_help_size,true);

        bmp_btn_save=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.save),bmp_help_size,bmp_help_size,true);

        bmp_kids_mode=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.kids_mode),bmp_help_size,bmp_help_size,true);
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas)
    {
        int i;
        super.onDraw(canvas);

        try
        {

            mPaint.setAlpha(255);

            // Three modes: before the pieces are laid out only the picture shows; when finished,
            // the picture plus the save button; otherwise the board with pieces.
            if (start_fg&&mainBMP!=null) {
                canvas.drawBitmap(mainBMP, 0, 0, mPaint);
            } else if (puzzle_finish) {
                if (mainBMP!=null) canvas.drawBitmap(mainBMP, 0, 0, mPaint);
                if  (bmp_btn_save!=null) canvas.drawBitmap(bmp_btn_save, mWidth-bmp_help_size, 0, mPaint);
            } else
            {
                if(maskBMP!=null)
                {
                    mPaint.setColor(0xFF999999);
                    // A gray board the size of the mask marks the area where the picture is
                    // assembled.
                    canvas.drawRect(0,0,maskBMP.getWidth(),maskBMP.getHeight(), mPaint);
                }

                // While the help button is held, the picture is shown at alpha 120 under the
                // pieces as a guide; in kids mode this waits until the one-time animation has been
                // used.
                if(show_help_fg&&mainBMP!=null&&(!kids_mode||already_animated)) {
                    mPaint.setAlpha(120);
                    canvas.drawBitmap(mainBMP, 0, 0, mPaint);
                    mPaint.setAlpha(255);
                }

                if(maskBMP!=null&&mPreferences.getBoolean("display_borders", true)) canvas.drawBitmap(maskBMP, 0, 0, mPaint);

                Shape curS;
                
                // Fixed pieces are painted first, at their home spots, so every loose piece stays
                // above them.
                if (figures_pos.size()>0)
                {
                    for (i=figures_pos.size()-1; i>=0; i--)
                    {
                    	curS=figures.get(figures_pos.get(i));
                        if ((curS.pID==-2)&&curS.mainBMP!=null) { 
                        	canvas.drawBitmap(curS.mainBMP,  curS.stopX, curS.stopY, mPaint);
                        }
                    }

                    for (i=figures_pos.size()-1; i>=0; i--)
                    {
                    	curS=figures.get(figures_pos.get(i));
                        if ((curS.pID!=-2)&&curS.mainBMP!=null) { 
                        	canvas.drawBitmap(curS.mainBMP,  curS.x, curS.y, mPaint);
                        }
                    }
                    
                }

                // The help icon replaces the kids-mode icon once kids mode is off or its animation
                // has run.
                if(bmp_btn_help!=null&&(!kids_mode||already_animated))  canvas.drawBitmap(bmp_btn_help, mWidth-bmp_help_size, 0, mPaint);
                else if (bmp_kids_mode!=null) canvas.drawBitmap(bmp_kids_mode, mWidth-bmp_help_size, 0, mPaint);
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on pointer up: every piece held by pointer cID becomes free (-1) again.
     */
    public void ResetShapeID(int cID)
    {
        int i;
        for (i=0;i<figures.size();i++) {
        	Shape cFig=figures.get(i);
            if (cFig.pID==cID) cFig.pID=-1;
        }
    }

    /**
     * Returns 0 outside the piece's box, 1 inside the box on a transparent pixel, 2 on a nonzero
     * pixel. Edges count as outside: for x=100, width=50, only 101..149 are inside.
     */
    public int PointInRect(Shape inShape, int x, int y)
    {
        int result=0;
        if ((x>inShape.x)&&(y>inShape.y)&&(x<inShape.x+inShape.width)&&(y<inShape.y+inShape.height)) { 
            result=1;
        	int col=inShape.mainBMP.getPixel((int)(x-inShape.x), (int)(y-inShape.y));
            if (col!=0) result=2;            
        }
        
        return result;
    }

    /**
     * Puzzle is complete only when no piece in figures is left with a pID other than -2.
     */
    void SetFigureToPlace(Shape cFig, boolean showToast)
    {
        int k;
        // pID -2 marks a piece that is fixed in its place
        cFig.pID=-2;
        puzzle_finish=true;
        for (k=0;k<figures.size();k++)
        {
            if (figures.get(k).pID!=-2)
            {
                puzzle_finish=false;
                break;
            }
        }
        if (puzzle_finish)
         {
            if (showToast) Toast.makeText(getContext(),
                 R.string.end_puzzle_str, Toast.LENGTH_LONG).show();
            if (snd_fg)  soundPool.play(2, 1, 1, 0, 0, 1);
            if (vibro_fg) vibe.vibrate(200);
         } else if (animating.get()<2)
        {
            if (snd_fg) soundPool.play(1, 1, 1, 0, 0, 1);
            if (vibro_fg) vibe.vibrate(50);
        }

    }

    @Override   
    public boolean onTouchEvent(MotionEvent event) {
        int i;
       
        // Events are consumed but ignored while pieces are animating.
        if (animating.get()!=0) return true;
       
        int action = event.getActionMasked();
        int index = event.getActionIndex(); 
        int id = event.getPointerId(index);

        int cID=0;

        if ((action==MotionEvent.ACTION_POINTER_DOWN)||(action==MotionEvent.ACTION_DOWN))
        {
            mStateChangeListener.onTouch();
            int curX = (int) event.getX(index);
            int curY = (int) event.getY(index);

            // A tap on the corner of a finished puzzle offers to save the picture; any other tap
            // clears the view and reports completion.
            if (puzzle_finish) {
                if(curX>mWidth-bmp_help_size&&curY<bmp_help_size)
                {
                    ShowSaveDialog();
                } else
                {
                    if (mStateChangeListener != null) {
                        Clear();
                        mStateChangeListener.onFinish();
                    }
                }
            }

            if(curX>mWidth-bmp_help_size&&curY<bmp_help_size)
            {
                // In kids mode the first corner tap animates most pieces home once instead of
                // showing help.
                if (kids_mode&&!already_animated)
                {
                    already_animated=true;
                    AnimateFigure();
                    return true;
                } else
                {
                    show_help_fg=true;
                    invalidate();
                }
            }


            // Two passes over the free pieces, front to back: the first accepts only a hit on a
            // piece pixel, the second any hit in a piece's box. A visible piece therefore beats
            // the transparent corner of a piece lying over it.
            for (i=0;i<figures_pos.size();i++) {
                int pos=figures_pos.get(i);
                Shape nFg = figures.get(pos);
                if (nFg.pID == -1) {
                    if (PointInRect(nFg, curX, curY)==2) {
                        nFg.pID = id;
                        // The grab offset keeps the piece from jumping so its corner sits under
                        // the finger.
                        nFg.dx = curX - nFg.x;
                        nFg.dy = curY - nFg.y;
                        figures_pos.remove(i);
                        figures_pos.add(0,pos);
                        invalidate();
                        return true;
                    }
                }
            }

            for (i=0;i<figures_pos.size();i++) {
            	int pos=figures_pos.get(i);
            	Shape nFg = figures.get(pos);
                if (nFg.pID == -1) {
                    if (PointInRect(nFg, curX, curY)==1) {
                        //We find the figure for the pointer ID !
                        nFg.pID = id;
                        nFg.dx = curX - nFg.x;
                        nFg.dy = curY - nFg.y;
                        figures_pos.remove(i);
                        figures_pos.add(0,pos);
                        invalidate();
                        return true;
                    }
                }
            }
        }

        if ((action==MotionEvent.ACTION_POINTER_UP)||(action==MotionEvent.ACTION_UP))
        {
            // Lifting any pointer hides the help picture and drops whatever that pointer held.
            show_help_fg=false;
            ResetShapeID(id);
            invalidate();
            
        }

        action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE)
        {
            Shape cFig;
            boolean repaint_fg=false;

            int max=event.getPointerCount();

            // Every pointer moves every piece it holds, so several fingers can drag separate
            // pieces at once.
            for (i=0;i<max;i++) {
            	cID=event.getPointerId(i);
                int j;
                for (j=0;j<figures.size();j++) {
                    cFig = figures.get(j);
                    if (cFig.pID == cID) {
                    	
                        int newX = (int) (event.getX(i) - cFig.dx);
                        int newY = (int) (event.getY(i) - cFig.dy);
                        // Example: delta_stop 45, home (200,300), new (230,320): |30|<45 and
                        // |20|<45, so the piece snaps home and is no longer dragged.
                        if ((Math.abs(newX - cFig.stopX) < delta_stop) && (Math.abs(newY - cFig.stopY) < delta_stop)) {
                        	SetFigureToPlace(cFig,true);
                        	invalidate();
                            if (puzzle_finish) {
                            	return true;
                            }
                            
                        } else
                        {
                        	// Each axis is updated only inside its range. With mWidth 1080, x may
                        	// be -100 to 1029; a value outside keeps the old x while y can still
                        	// change.
                        	if ((newX>=-100)&&(newX<(mWidth-50)))  cFig.x = newX;
                        	if ((newY>=-100)&&(newY<(mHeight-50)))  cFig.y = newY;  
                        	repaint_fg=true;
                        }
                    }
                }
            }
            if (repaint_fg) invalidate();
        }


        return true;
    }

    /**
     * Places a piece in the strip right of the picture. The 3x3 choice puts its centre at the
     * strip's middle, its left or right edge, and a quarter height up or down; value 8 keeps the
     * centre. That spot is replaced by a uniform random one if the piece fits. Example: width
     * 1080, bm_w 600, piece 100x80, height 1800: dx=380, so x is 600..979 and y is 0..1719.
     */
    private void SetPuzzlePieces(Shape shape, int bm_w, int bm_h)
    {

        Random rn = new Random();

        int x=bm_w+(mWidth-bm_w)/2;
        int y=mHeight/2;
        int shiftx=(mWidth-bm_w)/2;
        int shifty=mHeight/4;

        switch(rn.nextInt(9))
        {
            case 0:
                x-=shiftx;
                y-=shifty;
                break;
            case 1:
                y-=shifty;
                break;
            case 2:
                x+=shiftx;
                y-=shifty;
                break;
            case 3:
                x-=shiftx;
                break;
            case 4:
                x+=shiftx;
                break;
            case 5:
                x-=shiftx;
                y+=shifty;
                break;
            case 6:
                y+=shifty;
                break;
            case 7:
                x+=shiftx;
                y+=shifty;
                break;
        }

        shape.x=x-shape.width/2;
        shape.y=y-shape.height/2;


        int dx=metrics.widthPixels-bm_w-shape.width;
        int dy=mHeight-shape.height;
        if (dx>0&&dy>0) {
            shape.x=rn.nextInt(dx)+bm_w;
            shape.y=rn.nextInt(dy);
        }
    }
    boolean loadingFG = false;
    /**
     * Needs mainBMP and pztype set first; builds the mask, pieces and their start animations, then
     * leaves start_fg false.
     */
    public void OpenFigure() {

        kids_mode=mPreferences.getBoolean("kids_mode", false);
        snd_fg=mPreferences.getBoolean ("play_snd", true);
        vibro_fg=mPreferences.getBoolean ("vibrate", true);

        String mask_name;
        ArrayList<drawElement> elements = new ArrayList<drawElement>();

        if (mainBMP!=null) try {
        	     	
            int help_connect=mPreferences.getInt("help_connect", 90);
            // Default 90 gives 15dp; a higher help_connect gives a smaller snap distance, and 100
            // gives 5dp.
            delta_stop=(int) util.convertDpToPixel(105-help_connect);

            int mainW = mainBMP.getWidth();
            int mainH = mainBMP.getHeight();
            maskBMP=Bitmap.createBitmap(mainW,mainH, Bitmap.Config.ARGB_8888);

            String type_str;
            int max_msk=2;
            // pztype picks the grid name and how many mask variants exist: 4 for types 0 to 3, 2
            // for the rest. Example: pztype 1 loads mask/msk_3x4_k.svg with k from 1 to 4.
            switch (pztype)
            {
	            case 0:
	                type_str = "2x3";
	                max_msk=4;
	                break;
	            case 1:
	                type_str = "3x4";
	                max_msk=4;
	                break;
	            case 2:
	                type_str = "4x5";
	                max_msk=4;
	                break;
                case 3:
                    type_str = "5x6";
                    max_msk=4;
                    break;
	            case 4:
	                type_str = "7x6";
	                break;
	            case 5:
		                type_str = "8x6";
		                break;
	            case 6:
		                type_str = "9x6";
		                break;
	            default:
	                type_str = "10x10";
	                break;
            }

            int rn_msk = new Random().nextInt(max_msk)+1;
            mask_name = "mask/msk_" + type_str + "_" + rn_msk + ".svg";

            elements.clear();
            new SVGParser(this.mainContext.getAssets(), mask_name, elements);

            int i;

            // The paths are transformed in place to fit the picture; the same paths then draw the
            // mask lines and cut the pieces, so both line up.
            SetPicture(elements, mainW, mainH, 0);
            for (i=0;i<elements.size();i++) {
            	drawElement el = elements.get(i);
            	el.color=0;
            }
            DrawOnBuffer(maskBMP,elements);

            Matrix mx=new Matrix();
            Paint paint=new Paint();
            paint.setFilterBitmap(true);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paint.setStrokeJoin(Paint.Join.ROUND);

            figures.clear();
            figures_pos.clear();

            BitmapShader shader = new BitmapShader(mainBMP,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);


            for (i=0;i<elements.size();i++)
            {
                drawElement el = elements.get(i);
                RectF rcf=new RectF();
                el.path.computeBounds(rcf, true);

                // The figures_pos entry i and the Shape added at index i are created together, so
                // before shuffling each position index names its own piece.
                figures_pos.add(i);
                figures.add(new Shape(0,0,0,0, 0));
                Shape piece=figures.get(i);
                piece.pID=-1;
                // Home spot is the top-left of the path bounds in picture coordinates.
                piece.stopX=rcf.left;
                piece.stopY=rcf.top;

                int		shadow_shift=(int) util.convertDpToPixel(1.5f);
                // The bitmap is enlarged by the shadow offset so the shifted shadow is not cut
                // off.
                int		w=(int)(rcf.right-rcf.left)+shadow_shift;
                int		h=(int)(rcf.bottom-rcf.top)+shadow_shift;
                piece.width=w;
                piece.height=h;
                piece.mainBMP=Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas();
                canvas.setBitmap(piece.mainBMP);

                el.path.computeBounds(rcf, true);
                // Path and shader get the same translation, so the part of the picture under the
                // path lands at the piece bitmap's origin.
                mx.setTranslate(-rcf.left, -rcf.top);
                el.path.transform(mx);
                shader.setLocalMatrix(mx);

                //shadow
                paint.setAntiAlias(true);

                // Black copy shifted by 1.5dp becomes the shadow under the picture fill.
                canvas.save();
                canvas.translate(shadow_shift,shadow_shift);

                paint.setShader(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF000000);
                canvas.drawPath(el.path, paint);
                canvas.restore();

                paint.setAntiAlias(false);
                paint.setShader(shader);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(el.path, paint);

                // A thin 0.8dp black outline is drawn over the fill edge.
                paint.setAntiAlias(true);
                paint.setShader(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(util.convertDpToPixel(0.8f));
                paint.setColor(0xFF000000);
                canvas.drawPath(el.path, paint);

                SetPuzzlePieces(piece, mainW, mainH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

        // Shuffles figures after figures_pos was filled with 0..n-1, so the starting layering is
        // random.
        ShuffleFigures();

        for (int i=figures.size()-1; i>=0; i--)
        {
            Shape sh=figures.get(i);
            // Raised before each thread starts, so animating is nonzero before any thread runs and
            // touches are blocked from the start.
            animating.incrementAndGet();
            AnimateToStart(this, sh);
        }

        start_fg=false;
    }

    /**
     * Unions the bounds of all paths, starting from an inverted sentinel rectangle; an empty list
     * returns the sentinel (10000,10000,-10000,-10000) as it is.
     */
    public Rect getBounds(ArrayList<drawElement> shape) {
        RectF rcf = new RectF();
        Rect rc = new Rect(10000, 10000, -10000, -10000);
        int i;

        for (i = 0; i < shape.size(); i++) {

            drawElement el = shape.get(i);
            el.path.computeBounds(rcf, true);
            int s = (int) rcf.left;
            if (s < rc.left) rc.left = s;
            if (s > rc.right) rc.right = s;
            s = (int) rcf.right;
            if (s < rc.left) rc.left = s;
            if (s > rc.right) rc.right = s;

            s = (int) rcf.top;
            if (s < rc.top) rc.top = s;
            if (s > rc.bottom) rc.bottom = s;
            s = (int) rcf.bottom;
            if (s < rc.top) rc.top = s;
            if (s > rc.bottom) rc.bottom = s;

        }
        return rc;
    }

    private void SetPicture(ArrayList<drawElement> shape, int bmW, int bmH, float sc) {
        Matrix mx = new Matrix();
        int i;
        Rect rc;

        Random rn = new Random();

        // Half the time the mask is turned 180 degrees about the origin, which is why it is moved
        // back afterwards.
        if (rn.nextInt(100) < 50) {
            mx.setRotate(180);
            for (i = 0; i < shape.size(); i++) {
                drawElement el = shape.get(i);
                el.path.transform(mx);
            }
        }

        mx.reset();
        rc = getBounds(shape);

        // Moves the bounds to start at (1,1) unless they already start at (0,0), leaving a margin
        // for the outline.
        if (!(rc.left==0&&rc.top==0))
        {
            mx.setTranslate(-rc.left+1, -rc.top+1);
            for (i = 0; i < shape.size(); i++) {
                drawElement el = shape.get(i);
                el.path.transform(mx);
            }
        }

        mx.reset();

        rc = getBounds(shape);

        // Example: bounds 0..498 wide give bm_width 500, and a 1000 px picture gives a scale of 2,
        // so the mask spans the whole picture.
        int bm_width=Math.abs(rc.right-rc.left)+2;
        int bm_height=Math.abs(rc.bottom-rc.top)+2;

        float scw=bmW/(float) bm_width;
        float sch=bmH/(float) bm_height;

        mx.setScale(scw,sch);

        for (i = 0; i < shape.size(); i++) {
            drawElement el = shape.get(i);
            el.path.transform(mx);
        }

    }

    /**
     * Draws each element with a 1dp gray stroke; nothing is drawn when bmp is null.
     */
    void DrawOnBuffer(Bitmap bmp, ArrayList<drawElement> shape) {
    	int i;
        if (bmp!=null) {
    	        	
            Canvas canvas = new Canvas();
            canvas.setBitmap(bmp);

            canvas.drawColor(0);

            for (i = 0; i < shape.size(); i++) {
                drawElement el = shape.get(i);

                el.paint.setStrokeWidth(util.convertDpToPixel(1));
                el.stroke_color=0xFF666666;
                el.draw(canvas);
            }
        }
    }

    public void ShowSaveDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mainContext);
        builder.setMessage(this.mainContext.getString(R.string.save_image_ask));
        // The dialog cannot be dismissed with back or by tapping outside, so one of the two
        // buttons must be pressed.
        builder.setCancelable(false)
                .setPositiveButton(this.mainContext.getString(R.string.yes),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SaveImage();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(this.mainContext.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes mainBMP as PNG to Puzzle/<app name>/img<pzNum+1>.png under external storage; pzNum 4
     * gives img5.png. The mkdir results are not checked, and a folder that cannot be made shows up
     * as an IOException when the stream opens.
     */
    public  void SaveImage()
    {
        if (mainBMP!=null) try {

        	String newfile = Environment.getExternalStorageDirectory()+File.separator+"Puzzle";
        	File subdir=new File(newfile);
        	subdir.mkdir();

        	
        	newfile = newfile + File.separator + this.mainContext.getString(R.string.app_name);
            File subdir1=new File(newfile);
        	subdir1.mkdir();

        	newfile = newfile + File.separator + "img" + (pzNum+1) + ".png";
        	
            FileOutputStream fos = new FileOutputStream(newfile);
            try {
                mainBMP.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Success shows the full file path; an IOException shows the error message.
            Toast.makeText(this.mainContext, newfile,
   				 Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this.mainContext,this.mainContext.getString(R.string.error_save_str), Toast.LENGTH_LONG).show();
        	e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
                
    }

    /**
     * Puzzle size index: 0 to 6 name specific grids, anything else is 10x10; AnimateFigure also
     * subtracts it.
     */
    int pztype;
    boolean show_help_fg;
    /**
     * Animates unplaced pieces from the end of figures until pztype+1 remain. Example: 12 unplaced
     * with pztype 1 gives cnt 11, so 10 are animated and 2 are left for the player. If cnt starts
     * at 1 or less, nothing moves.
     */
    void AnimateFigure()
    {
        int i;

        int cnt=0;

        for (i=figures.size()-1; i>=0; i--) {
        	Shape shape=figures.get(i);
            if (shape.pID!=-2) cnt++;
        }

        cnt-=pztype;

        for (i=figures.size()-1; i>=0; i--)
        {
            if (cnt<=1) break;
        	Shape shape=figures.get(i);
            if (shape.pID!=-2)
            {
                animating.incrementAndGet();
                AnimateToPlace(this, shape);
                cnt--;
            }
        }

    }


    /**
     * Moves the piece in 20 steps of 50 ms after a 250 ms pause, then fixes it. shape is written
     * from this thread without locking.
     */
    void AnimateToPlace(final MainView mV, final Shape shape) {
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {

                    Thread.sleep(250);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // onDraw paints fixed pieces at stopX/stopY, so any float rounding left after the
                // 20 steps does not show.
                float shX = (shape.stopX - shape.x)/20;
                float shY = (shape.stopY - shape.y)/20;

                for (int i=0;i<20;i++)
                {
                    shape.x += shX;
                    shape.y += shY;
                    mV.postInvalidate();
                    try {

                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                SetFigureToPlace(shape,false);
                mV.postInvalidate();
                // Lowered only after SetFigureToPlace, which relies on this thread still being
                // counted.
                animating.decrementAndGet();

            }
        });
        background.start();
    }

     /**
      * Repeats once per piece: a randomly picked piece is moved to the front of figures.
      */
     void ShuffleFigures()
    {
        Random rn = new Random();

        for (int i=0;i<figures.size();i++)
        {
        	Shape shape=figures.get(rn.nextInt(figures.size()));
            figures.remove(shape);
            figures.add(0,shape);
        }
    }

    /**
     * Kids-mode hint runs once per puzzle; Clear resets it.
     */
    boolean already_animated;
    void AnimateToStart(final MainView mV, final Shape shape) {
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {

                    Thread.sleep(250);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Step is taken from home to the scattered spot; the piece is then set at home, so
                // it appears to fly out of the assembled picture to its scattered place.
                float shX = (shape.x - shape.stopX)/20;
                float shY = (shape.y - shape.stopY)/20;

                shape.x = shape.stopX;
                shape.y = shape.stopY;
                
                for (int i=0;i<20;i++)
                {
                    shape.x += shX;
                    shape.y += shY;
                    mV.postInvalidate();
                    try {

                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                mV.postInvalidate();
                animating.decrementAndGet();

            }
        });
        background.start();
    }
}
