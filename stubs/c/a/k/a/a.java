// Stand-in for the obfuscated drawable-loading helper of outside code that the toolbar calls as c.a.k.a.a.d.
package c.a.k.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a {
    public static Drawable d(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
