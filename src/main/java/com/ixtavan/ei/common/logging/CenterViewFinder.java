package com.ixtavan.ei.common.logging;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.k;

public class CenterViewFinder {

    public static View findCenterView(RecyclerView.i layoutManager) {
        k helper = k.b(layoutManager);
        int childCount =layoutManager.z();
        // With no attached children there is nothing to compare, so null is returned.
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int center = helper.c() + helper.f() / 2;
        // Starting at MAX_VALUE guarantees the first child is taken.
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.i(i);
            int childCenter = helper.a(child) + helper.e(child) / 2;
            int absDistance = Math.abs(childCenter - center);

            // 找到最接近中心的item
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }
}
