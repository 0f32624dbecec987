/*
 * Draws a string grid as a bordered table directly on a Canvas. The constructor adds one to the
 * row count for the header row. onSizeChanged splits the view width, less a 25-pixel margin on
 * each side, evenly across the columns and fixes the row height at 38. onDraw fills the
 * background, strokes the outline and inner lines, then centres each cell's text.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MyTableView extends View
{
	private String[][] data;
	private int row;
	private int col;

	Paint paintColor = new Paint();
	Paint paint = new Paint();
	Paint paintRect = new Paint();

	private static final int STARTX = 25;
	private static final int STARTY = 25;

	/**
	 * Each MyTableView keeps the cell size set by its own latest onSizeChanged.
	 */
	private float gridWidth;
	private float gridHeight;

	public MyTableView(Context context, int row, int col, String[][] data)
	{
		super(context);
		// Counts the header row, so data must have row + 1 rows of col entries each.
		this.row = row + 1;
		this.col = col;
		this.data = data;
		// Java asserts run only when assertions are enabled; otherwise this check is skipped.
		assert (this.row != 0 && this.col != 0) : "行数和列数为0，不符合";
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The 1.0f forces float division; for example, w = 1080 and 6 columns give (1080 - 50) / 6
		// ≈ 171.67 per cell.
		gridWidth = ((w - 2 * STARTX)/(col*1.0f));
		gridHeight = 38;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 背景色
		paintColor.setStyle(Paint.Style.FILL);
		paintColor.setColor(Color.rgb(244, 244, 244));
		canvas.drawRect(STARTX, STARTY, STARTX + gridWidth * col, STARTY
				+ gridHeight * row, paintColor);

		// Fills row 0 and every even-indexed row after it (i = 2, 4, …); odd rows keep the
		// background fill.
		for(int i=0;i<row;i++)
		{
			if(i==0)
			{
				paintColor.setColor(Color.rgb(244, 244, 244));
				canvas.drawRect(STARTX, STARTY + i * gridHeight, STARTX
						+ col * gridWidth, STARTY + (i+1) * gridHeight, paintColor);
			}
			else if((i+1)%2==1)
			{
				paintColor.setColor(Color.rgb(244, 244, 244));
				canvas.drawRect(STARTX, STARTY + i * gridHeight, STARTX    
						+ col * gridWidth, STARTY + (i+1)* gridHeight, paintColor);
			}
		}

		// 画表格
		paintRect.setColor(Color.BLACK);
		paintRect.setStrokeWidth(2);
		paintRect.setStyle(Paint.Style.STROKE);
		canvas.drawRect(STARTX, STARTY, STARTX + gridWidth * col, STARTY
				+ gridHeight * row, paintRect);
		paintRect.setStrokeWidth(1);
		// Draws row - 1 inner horizontal lines, because the outline already supplies the top and
		// bottom edges.
		for (int i = 0; i < row - 1; i++)
		{
			canvas.drawLine(STARTX, STARTY + (i + 1) * gridHeight, STARTX
					+ col * gridWidth, STARTY + (i + 1) * gridHeight,
					paintRect);
		}

		for (int j = 0; j < col - 1; j++)
		{
			canvas.drawLine(STARTX + (j + 1) * gridWidth, STARTY, STARTX
					+ (j + 1) * gridWidth, STARTY + row * gridHeight, paintRect);
		}

		// 文字信息
		if (row > 50 || col > 30)
			return;
		// Reached only for up to 50 rows (header included) and 30 columns; larger grids get lines
		// but no text.
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(30);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		
		float top,left,right,textBaseY;
		for (int i = 0; i < row; i++)
		{
			for (int j = 0; j < col; j++)
			{
				left=STARTX + j * gridWidth;
				top=STARTY + i * gridHeight-3;
				right=left+gridWidth;
				// Half of cell height plus font height, as an int shift, places the baseline so
				// the text sits roughly centred in the 38-pixel row.
				textBaseY=(int) (gridHeight+fontHeight)>>1;
				// The x coordinate is the cell's midpoint, which works with Align.CENTER;
				// concatenating "" turns a null cell into the text "null".
				canvas.drawText(data[i][j] + "", (int) (left+right)>>1, textBaseY+top, paint);
			}
		}
	}

}
