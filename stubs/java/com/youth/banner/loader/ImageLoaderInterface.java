// Stand-in for the youth Banner 1.4 library (com.youth.banner:banner): creates and fills page views.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
