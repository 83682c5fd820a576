package com.renmetor.flux.listener;

public interface ExpandCollapseGroupListener
{
	/**
	 * Gives the new state of the group at this position: true to expand it, false to collapse it.
	 */
	void onGroupExpandedChanged(boolean expand, int groupPosition);
}
