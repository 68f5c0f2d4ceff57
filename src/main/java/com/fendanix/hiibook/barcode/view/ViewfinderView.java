/*
 * Draws the scanner overlay on top of the camera preview. Around the framing rectangle from
 * CameraManager it paints a dimmed mask. Inside the rectangle it shows either a result bitmap or
 * an animated scene of corner brackets, a sliding scan-line strip and dots for candidate points
 * added through addPossibleResultPoint. While no result bitmap is set, each onDraw schedules a
 * repaint of the frame area 100 ms later, and that repaint is what keeps the animation running.
 * Layout attributes are read once in the constructor, and some are written into static
 * CameraManager fields, so their effect reaches beyond this view.
 */
package com.fendanix.hiibook.barcode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.barcode.DisplayUtil;
import com.fendanix.hiibook.barcode.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * 扫描取景框。
 */
public final class ViewfinderView extends View {

	/**
	 * 刷新界面的时间
	 */
	private static final long ANIMATION_DELAY = 100L;
	private static final int OPAQUE_ALPHA = 255;

	private final Paint paint;// 绘制用的画笔
	/**
	 * When non-null, onDraw tints the mask with resultColor, draws this bitmap at the frame's
	 * top-left and stops scheduling repaints.
	 */
	private Bitmap resultBitmap;// 扫描结果的bitmap
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	/**
	 * Candidate points gathered since the last onDraw; onDraw swaps in a fresh set and keeps this
	 * one as lastPossibleResultPoints for one more frame.
	 */
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;

	/** 扫描线的bitmap **/
	private Bitmap scanLineBitmap;
	/** 扫描线的y坐标 **/
	private int scanLineY;
	/** 扫描线的步长 **/
	private int scanLineSpeed;
	/** 是否绘制可能的结果点 **/
	private boolean drawResultPoints;
	/** 扫描框四角的颜色 **/
	private int cornerColor;
	/** 扫描框四角的长度 **/
	private int cornerLength;
	/** 扫描框四角的厚度 **/
	private int cornerThickness;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		resultColor = getResources().getColor(R.color.result_view);
		resultPointColor = getResources().getColor(R.color.possible_result_points);
		possibleResultPoints = new HashSet<ResultPoint>(5);
		scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_scan_strip);
		// Runs last because it overwrites scanLineBitmap and sets the corner, speed and
		// point-drawing fields that onDraw reads.
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		//使用这些属性，必须先定义declare-styleable。
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.innerrect);

		 // -1 marks an absent attribute, so an inner_size of exactly -1 counts as absent and
		 // CameraManager.frameSize keeps its earlier value.
		 float frameSize=typedArray.getDimension(R.styleable.innerrect_inner_size, -1.0f);
		 if (frameSize !=-1.0f){//如果innerrectsize属性存在,则添加内部矩形框的大小
		 CameraManager.frameSize =(int) frameSize;
		 }
		 
		 // Defaults are raw pixels, not scaled by density; e.g. with DisplayUtil.screenWidth 1080
		 // the left margin defaults to 590 px and the right to 560 px. Both static fields are
		 // written whether or not the attribute is set.
		 int frameMarginLeft=(int) typedArray.getDimension(R.styleable.innerrect_inner_margin_left,DisplayUtil.screenWidth/2+50);
		 CameraManager.frameMarginLeft=frameMarginLeft;
		 int frameMarginRight=(int) typedArray.getDimension(R.styleable.innerrect_inner_margin_right,DisplayUtil.screenWidth/2+20);
		 CameraManager.frameMarginRight=frameMarginRight;
		
		 cornerColor=typedArray.getColor(R.styleable.innerrect_inner_corner_color,Color.parseColor("#05cef7"));
		
		 cornerLength=(int) typedArray.getDimension(R.styleable.innerrect_inner_corner_length,30);
		 cornerThickness=(int) typedArray.getDimension(R.styleable.innerrect_inner_corner_thickness, 5);
		
		 Drawable drawable=typedArray.getDrawable(R.styleable.innerrect_inner_scan_line);
		 if (drawable!=null){
		 }
		 // This replaces the bitmap decoded in the constructor. Without inner_scan_line it is the same
		 // default strip.
		 scanLineBitmap= BitmapFactory.decodeResource(getResources(),
		 typedArray.getResourceId(R.styleable.innerrect_inner_scan_line, R.drawable.qr_scan_strip));
		 scanLineSpeed=typedArray.getInt(R.styleable.innerrect_inner_scan_speed, 5);
		
		 drawResultPoints=typedArray.getBoolean(R.styleable.innerrect_inner_draw_result_points, true);//是否需要标注可能的节点
		typedArray.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// A null rectangle draws nothing and schedules no repaint, so the animation stays stopped
		// until something else invalidates the view.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// 画扫码框区域外的背景 把扫码区域分成4个区域 paint为背景色
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The side and bottom bands start one pixel past frame.right and frame.bottom. For a frame
		// (100, 200, 400, 500) the left band covers x 0 to 99, the right band starts at x 401 and
		// the bottom band at y 501, so column 400 and row 500 stay unmasked.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			/**
			 * 如果有二维码结果的Bitmap，在扫取景框内绘制不透明的result Bitmap
			 */
			paint.setAlpha(OPAQUE_ALPHA);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			
			/**画扫描框边上的角，总共8个部分**/
			drawCorners(canvas, frame);
			
			/**画扫描线**/
			drawScanLine(canvas, frame);

			/**绘制闪耀不同的节点**/
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			// Captured before the swap below, so the small dots drawn this frame come from the
			// previous frame's set. Each point is therefore drawn large for one frame, then small
			// for the next, then not at all.
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(OPAQUE_ALPHA);
				paint.setColor(resultPointColor);
				if (drawResultPoints) {
					for (ResultPoint point : currentPossible) {
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f,
								paint);
					}
				}
			}
			if (currentLast != null) {
				paint.setAlpha(OPAQUE_ALPHA / 2);
				paint.setColor(resultPointColor);
				if (drawResultPoints) {
					for (ResultPoint point : currentLast) {
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f,
								paint);
					}
				}
			}

			// This delayed invalidate is what repeats the animation, and it covers only the frame
			// area, so the mask outside it is not repainted on these ticks; it is skipped once a
			// result bitmap is set.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);
		}
	}

	/**绘制扫描线**/
	private void drawScanLine(Canvas canvas, Rect frame) {
		if ( scanLineY==0){
			scanLineY=frame.top;// 初始化扫描线位置
		}
		// 30 is the strip height, so resetting at frame.bottom - 30 keeps the strip inside the
		// frame. With top 200, bottom 500 and speed 5 the strip is drawn at 205, 210 and so on up
		// to 470, then back at 200.
		if (scanLineY >= frame.bottom - 30) {// 扫描线达到最底部，重置到最上面
			scanLineY = frame.top;
		} else {
			scanLineY += scanLineSpeed;// 每次刷新界面，扫描线往下移动 y+步长
		}

		Rect destRect = new Rect(frame.left, scanLineY, frame.right, scanLineY + 30);
		canvas.drawBitmap(scanLineBitmap, null, destRect, paint);
	}

	/**
	 * 绘制扫描框边上的角
	 * 
	 * @param canvas
	 * @param frame
	 */
	private void drawCorners(Canvas canvas, Rect frame) {
		paint.setColor(cornerColor);
		paint.setStyle(Paint.Style.FILL);

		/** 左上角 **/
		// 从上边到下边
		canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top
				+ cornerLength, paint);
		// 从左边到右边
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerThickness, paint);

		/** 右上角 **/
		// 从上边到下边
		canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top
				+ cornerLength,paint);
		// 从右边到左边
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerThickness, paint);

		/** 左下角 **/
		// 从下边到上边
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerThickness, frame.bottom, paint);
		// 从左边到右边
		canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerLength, frame.bottom, paint);

		/** 右下角 **/
		// 从下边到上边
		canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
		// 从右边到左边
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness,
				frame.right, frame.bottom, paint);
	}

	/** 将二维码结果bitmap设置为null **/
	public void clearResultBitmap() {
		// With the full-view invalidate, the next onDraw takes the animated branch and restarts
		// the repaint loop.
		this.resultBitmap = null;
		invalidate();// 重绘
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	/**
	     * dp转pixel 长度单位
	     * 
	     * @param context
	     * @param dpValue
	     * @return
	     */
	   public static int dpToPx(Context context, float dpValue) {
	      final float scale = context.getResources().getDisplayMetrics().density;
	      // Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 15 dp
	      // at density 1.5 gives 22.5 + 0.5 = 23 px.
	      return (int) (dpValue * scale + 0.5f);
	   }
	
}
