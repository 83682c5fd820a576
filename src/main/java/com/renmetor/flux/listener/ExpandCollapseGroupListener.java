package com.renmetor.flux.listener;

public interface ExpandCollapseGroupListener
{
	/**
	 * Gives the new state of the group with this id. The flag is named collapsed.
	 */
	void onGroupExpandedChanged(boolean collapsed, int id);
}
