/*
 * Fills SystemInformActivity's header title, left button and pull-to-refresh list fields from the
 * views of a source, and clears those fields again on unbind.
 */
package com.priroria.stock.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priroria.stock.R;
import com.priroria.stock.ui.pulltorefresh.PullToRefreshListView;

public class SystemInformActivity$$ViewBinder<T extends SystemInformActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout lacking one of these ids fails during bind
   * with the quoted field name in the error. The btnLeft view is stored in the field named
   * btnBack.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnLeft, "field 'btnBack'");
    target.btnBack = finder.<Button>castView(view, R.id.btnLeft, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.textHeadTitle, "field 'textHeadTitle'");
    target.textHeadTitle = finder.<TextView>castView(view, R.id.textHeadTitle, "field 'textHeadTitle'");
    view = finder.findRequiredView(source, R.id.system_inform_refreshListView, "field 'system_inform_refreshListView'");
    target.system_inform_refreshListView = finder.<PullToRefreshListView>castView(view, R.id.system_inform_refreshListView, "field 'system_inform_refreshListView'");
  }

  /**
   * Nulls the same three fields, so the target stops holding the views.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.textHeadTitle = null;
    target.system_inform_refreshListView = null;
  }
}
