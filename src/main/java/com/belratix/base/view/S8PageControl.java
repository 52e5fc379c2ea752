package com.belratix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page and highlights the current page.
 */
public class S8PageControl extends View {
    
    protected int numberOfPages = 0;
    /**
     * -1, or any value outside 0..numberOfPages-1, leaves every dot dimmed.
     */
    protected int currentPage = -1;
    
    protected final static float CIRCLE_RADIUS = 3.5f; // In dips
    protected final static float CIRCLE_SPACING = 15.0f; // In dips

    public S8PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives the layout editor a visible grey box. onDraw draws nothing in edit mode.
        if (isInEditMode())
        {
        	this.setBackgroundColor(0xff404040);
        }
    }

	public S8PageControl(Context context) {
		super(context);
        if (isInEditMode())
        {
        	this.setBackgroundColor(0xff404040);
        }
	}

    
    public void setNumberOfPages(int numberOfPages)
    {
    	this.numberOfPages = numberOfPages;
    	// The width depends on the page count.
    	requestLayout();
    	invalidate();
    }

    public int getNumberOfPages()
    {
    	return this.numberOfPages;
    }

    public void setCurrentPage(int currentPage)
    {
    	this.currentPage = currentPage;
    	invalidate();
    }

    public int getCurrentPage()
    {
        return this.currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if (!isInEditMode())
    	{
	        Paint paint = new Paint();
	        paint.setStyle(Paint.Style.FILL);
	        paint.setAlpha(0);
	        canvas.drawPaint(paint);
	
	        float density = 1.0f;
	        // Falls back to 1.0 when display metrics can't be read.
	        try {
	            density = getResources().getDisplayMetrics().density;
	        }
	        catch (Exception e) {
	        }
        
	        float radius = density * CIRCLE_RADIUS;
	        float spacing = density * CIRCLE_SPACING;
	        
	        // Example at density 2 with 5 pages: radius 7, spacing 30, width 14*5 + 4*30 = 190 px.
	        float width = (radius * 2) * numberOfPages + (numberOfPages - 1) * spacing;
	        // Needs at least 2 pages, or the divisor is zero. Example: measured width 100, 5
	        // pages, radius 7 gives spacing (100-70)/4 = 7.5. Spacing never drops below radius, so
	        // a row can still be wider than the view. left then goes negative and the overflow
	        // spreads evenly on both sides.
	        if (width > getMeasuredWidth() && numberOfPages >= 2)
	        // Squash the pageControl to make sure it fits
	        {
	        	spacing = (getMeasuredWidth() - (radius * 2) * numberOfPages) / (numberOfPages - 1);
	        	if (spacing < radius)
	        	{
	        		spacing = radius;
	        	}
	        	width = (radius * 2) * numberOfPages + (numberOfPages - 1) * spacing;
	        }
	        
	        // left is the centre of the first dot, which places the whole row in the horizontal
	        // middle.
	        float left = (getMeasuredWidth() - width) / 2 + radius;
	        float top = getMeasuredHeight() / 2.0f;
	        
	        paint.setColor(Color.WHITE);
	        int i;
	        for (i = 0; i < numberOfPages;  i++)
	        {
	        	if (i == currentPage)
	        	{
	        		paint.setAlpha(255);
	        	}
	        	else 
	        	{
	        		paint.setAlpha(120);
	        	}
	  	      canvas.drawCircle(left, top, radius, paint);
	  	      // Moves to the next centre: one diameter plus the gap.
	  	      left += 2 * radius + spacing;
	        }
    	}
        
    }
    
    @Override
    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by {@link #measure(int, int)} and
     * should be overriden by subclasses to provide accurate and efficient
     * measurement of their contents.
     * 
     * <strong>CONTRACT:</strong> When overriding this method, you
     * <em>must</em> call {@link #setMeasuredDimension(int, int)} to store the
     * measured width and height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass'
     * {@link #onMeasure(int, int)} is a valid use.
     * 
     * <p>
     * The base class implementation of measure defaults to the background size,
     * unless a larger size is allowed by the MeasureSpec. Subclasses should
     * override {@link #onMeasure(int, int)} to provide better measurements of
     * their content.
     * </p>
     * 
     * <p>
     * If this method is overridden, it is the subclass's responsibility to make
     * sure the measured height and width are at least the view's minimum height
     * and width ({@link #getSuggestedMinimumHeight()} and
     * {@link #getSuggestedMinimumWidth()}).
     * </p>
     * 
     * @param widthMeasureSpec
     *                horizontal space requirements as imposed by the parent. The
     *                requirements are encoded with
     *                {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec
     *                vertical space requirements as imposed by the parent. The
     *                requirements are encoded with
     *                {@link android.view.View.MeasureSpec}.
     * 
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.MeasureSpec#getMode(int)
     * @see android.view.MeasureSpec#getSize(int)
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    	// These hold the previous pass's result (0 before the first measure). The wanted size
    	// therefore never shrinks below an earlier measurement unless the spec caps it.
    	int minWidth = this.getMeasuredWidth();
    	int minHeight = this.getMeasuredHeight();
        
        float density = 1.0f;
        try {
            density = getResources().getDisplayMetrics().density;
        }
        catch (Exception e) {
        }
        
        // Example at density 2 with 5 pages: (7*5 + 4*15) * 2 = 190 px. Zero or negative page
        // counts give 0.
        int wantedWidth = numberOfPages <= 0 ? 0 : (int)(((CIRCLE_RADIUS * 2) * numberOfPages + (numberOfPages - 1) * CIRCLE_SPACING) * density);
        if (wantedWidth < minWidth)
        {
        	wantedWidth = minWidth;
        }
        
        // 8 dips, e.g. 12 px at density 1.5.
        int wantedHeight = (int)(8.0f * density);
        if (wantedHeight < minHeight)
        {
        	wantedHeight = minHeight;
        }
        
        // AT_MOST caps the wanted size, EXACTLY replaces it, and UNSPECIFIED keeps it.
        if (widthMode == MeasureSpec.AT_MOST) {
        	wantedWidth = (wantedWidth > measuredWidth) ? measuredWidth : wantedWidth;
        } else if (widthMode == MeasureSpec.EXACTLY) {
        	wantedWidth = measuredWidth;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
        	wantedHeight = (wantedHeight > measuredHeight) ? measuredHeight : wantedHeight;
        } else if (heightMode == MeasureSpec.EXACTLY) {
        	wantedHeight = measuredHeight;
        }
        
        this.setMeasuredDimension(wantedWidth, wantedHeight);
    }

    
}
