// Stand-in for the pay SDK's view lookup (payment.base.util and sdk.lib.utils ViewUtils made one class):
// finds a child once per row and keeps it in the row's tags.
package payment.base.util;

import android.view.View;

public class ViewUtils {

    public static View findView(View root, int id) {
        Object cached = root.getTag(id);
        if (cached instanceof View) {
            return (View) cached;
        }
        View view = root.findViewById(id);
        root.setTag(id, view);
        return view;
    }
}
