/*
 * Returns one fixed set of offsets for every item, whatever its position.
 */
package com.renmetor.flux.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Espace entre les cellules d'une grille : chaque cellule recoit la moitie de l'espace sur ses
 * quatre cotes, ce qui laisse {@code space} pixels entre deux cellules voisines.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

	private final int space;

	public SpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// An odd space splits unevenly: space 5 gives half 2, so left and top get 2 and right and
		// bottom get 3, and two neighbours still sum to 5.
		int half = space / 2;
		outRect.set(half, half, space - half, space - half);
	}
}
