// Stand-in for the unserved android.king.signature handwriting library: a signature screen that records strokes and saves them as an image.
package android.king.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.king.signature.config.PenConfig;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extras read: "background" (colour), "crop" (cut to the strokes), "format" ("PNG" or "JPEG").
 * The result intent carries the saved file's path as "filePath".
 */
public class GridPaintActivity extends Activity {
	private PaintView paintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent in = getIntent();
		paintView = new PaintView(this, in.getIntExtra("background", Color.WHITE));
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(PenConfig.THEME_COLOR);
		Button clear = new Button(this);
		clear.setText("清除");
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.clear();
			}
		});
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(in.getBooleanExtra("crop", false), "JPEG".equalsIgnoreCase(in.getStringExtra("format")));
			}
		});
		bar.addView(clear, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(paintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private void save(boolean crop, boolean jpeg) {
		if (paintView.isEmpty()) {
			Toast.makeText(this, "请先签名", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap bitmap = paintView.getBitmap(crop);
		File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + (jpeg ? ".jpg" : ".png"));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("filePath", file.getAbsolutePath()));
		finish();
	}

	/** The pad: keeps every stroke as a path and draws them in black. */
	static class PaintView extends View {
		private final int background;
		private final List<Path> strokes = new ArrayList<>();
		private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);

		PaintView(Context context, int background) {
			super(context);
			this.background = background;
			pen.setColor(Color.BLACK);
			pen.setStyle(Paint.Style.STROKE);
			pen.setStrokeCap(Paint.Cap.ROUND);
			pen.setStrokeJoin(Paint.Join.ROUND);
			pen.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		}

		boolean isEmpty() {
			return strokes.isEmpty();
		}

		void clear() {
			strokes.clear();
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					Path path = new Path();
					path.moveTo(event.getX(), event.getY());
					strokes.add(path);
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if (!strokes.isEmpty()) {
						strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
					}
					break;
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(background);
			for (Path stroke : strokes) {
				canvas.drawPath(stroke, pen);
			}
		}

		/** The pad as a bitmap; cropped, it is cut to the strokes' bounds plus the pen width. */
		Bitmap getBitmap(boolean crop) {
			Bitmap full = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
			draw(new Canvas(full));
			if (!crop) {
				return full;
			}
			RectF bounds = new RectF();
			RectF all = null;
			for (Path stroke : strokes) {
				stroke.computeBounds(bounds, true);
				if (all == null) {
					all = new RectF(bounds);
				} else {
					all.union(bounds);
				}
			}
			float pad = pen.getStrokeWidth();
			int left = (int) Math.max(0, all.left - pad);
			int top = (int) Math.max(0, all.top - pad);
			int right = (int) Math.min(full.getWidth(), all.right + pad);
			int bottom = (int) Math.min(full.getHeight(), all.bottom + pad);
			if (right <= left || bottom <= top) {
				return full;
			}
			return Bitmap.createBitmap(full, left, top, right - left, bottom - top);
		}
	}
}
