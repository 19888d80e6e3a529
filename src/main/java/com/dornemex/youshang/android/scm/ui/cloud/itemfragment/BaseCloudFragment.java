/*
 * Base for fragments that list records awaiting cloud sync, fixing the calls the host uses: update
 * the shown list, start a sync and reload the list. It also formats sync-result toasts and ends
 * any running pull-down refresh when the fragment is hidden.
 */
package com.dornemex.youshang.android.scm.ui.cloud.itemfragment;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.OrmLiteSupportFragment;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;

import java.util.List;

public abstract class BaseCloudFragment extends OrmLiteSupportFragment {

    public static final int PAGE_COUNT_DEFAULT = 50;

    protected void showSynchResult(int uploadedCount, int failedCount){
        // The toast states both counts, for example 3 succeeded and 1 failed.
        showToastOnUiThread("成功同步" + uploadedCount + "条, 失败" + failedCount + "条");
    }

    /*
     * 跳转界面时停止刷新
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Skipped when the fragment is not attached, since getActivity then returns null and
            // the lookup would fail.
            if (getActivity() != null) {
                ((PullDownListView) getActivity().findViewById(R.id.listView)).notifyRefreshFinished();
            }
        }
    }

    public abstract void notifyDataSetChanged(List<?> list);

    public abstract void startSynchronize();

    public abstract void refreshTheList();
}
