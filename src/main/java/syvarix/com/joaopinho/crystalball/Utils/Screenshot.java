package syvarix.com.joaopinho.crystalball.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Screenshot {
    /**
     * Draws the view, as it stands now, into a bitmap of its own size.
     */
    public static Bitmap take(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
