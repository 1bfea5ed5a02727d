// Stand-in for androidtagview (co.lujun.androidtagview.TagView): one rounded text tag, and the
// tag click callback.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

public class TagView extends TextView {
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    /**
     * Text size, colours, padding and corner radius are fixed here, whereas the library takes them
     * from the container's tag settings.
     */
    public TagView(Context context, String text) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(Color.parseColor("#666666"));
        setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(15 * density);
        bg.setColor(Color.parseColor("#F5F5F5"));
        bg.setStroke(Math.max(1, (int) density), Color.parseColor("#DDDDDD"));
        setBackground(bg);
    }
}
