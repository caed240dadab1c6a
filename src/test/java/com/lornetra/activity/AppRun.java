/*
 * Starts the app through the shared launcher helper, prints every visible non-empty text of the
 * screen it reaches, and renders that screen's root view into a PNG; native graphics mode makes
 * the drawn bitmap hold real pixels.
 */
package com.lornetra.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's Run command: starts the service replacements, runs the app from its launcher to the
 * screen it reaches, prints that screen's texts and saves it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestBase {

	@Test
	public void run() throws IOException {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView().getRootView();
		System.out.println("Screen reached: " + main.getClass().getSimpleName());
		print(root);
		// Setup has already laid the root out, so its width and height are the screen's size in
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	/**
	 * Walks the tree depth-first; a hidden or gone view is skipped together with its whole
	 * subtree, and buttons and edit fields print too, being TextViews.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
