/*
 * Declares a BaseFragment subclass with no members of its own.
 */
package com.prilavia.jinxin.ui.fragment;

public class FavoritesSearchResultFragment extends BaseFragment{
}
