/*
 * Subclass of CourseListFragment that wires up its annotated fields. During onCreate it creates
 * the preference helper, reads pk_id from the arguments and registers itself with a notifier that
 * is installed only for that call. onCreateView inflates fragment_course_list, and onViewCreated
 * fires the notifier; this triggers onViewChanged, which looks up the views and then calls
 * initBase and initView. onDestroyView drops the view references. The nested builder stores pk_id
 * in an arguments Bundle and attaches it to a new instance.
 */
package com.cyvevio.smallfish.fragment.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseListFragment_
  extends CourseListFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Gathers the listener registered in init_ and is fired once in each onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Set between onCreateView and onDestroyView; internalFindViewById returns null outside that
   * window.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped so that the registration in init_ attaches to this fragment's
    // notifier, and the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so sysUserInfo and pk_id are already set when the base onCreate
    // runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps a view supplied by the superclass, if any, and otherwise inflates the course list
    // layout without attaching it.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_course_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The destroyed views are not held; the next onViewCreated looks them up again.
    this.contentView_ = null;
    this.srl_list = null;
    this.lv_list = null;
  }

  private void init_(Bundle savedInstanceState) {
    this.sysUserInfo = new SysUserInfo_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged, which binds the views and runs initView on every view creation.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CourseListFragment_.FragmentBuilder_ builder() {
    return new CourseListFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The views are looked up before initView runs, because initView sets the listener on srl_list
    // straight away.
    srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list));
    lv_list = ((ListView) hasViews.internalFindViewById(R.id.lv_list));
    initBase();
    initView();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // With no arguments or no pk_id key, pk_id stays null and is sent as null in every request.
    if (args_!= null) {
      if (args_.containsKey(CourseListFragment_.PK_ID_ARG)) {
        this.pk_id = args_.getString(CourseListFragment_.PK_ID_ARG);
      }
    }
  }

  /**
   * Key shared by the builder and injectFragmentArguments_, so both must use this constant.
   */
  public static final String PK_ID_ARG = "pk_id";

  public static class FragmentBuilder_
    extends FragmentBuilder<CourseListFragment_.FragmentBuilder_, CourseListFragment>
  {


    @Override
    public CourseListFragment build() {
      CourseListFragment_ fragment_ = new CourseListFragment_();
      // The arguments Bundle collected by the builder, including pk_id if it was set, becomes the
      // fragment's arguments.
      fragment_.setArguments(args);
      return fragment_;
    }

    public CourseListFragment_.FragmentBuilder_ pk_id(String pk_id) {
      this.args.putString(PK_ID_ARG, pk_id);
      return this;
    }
  }
}
