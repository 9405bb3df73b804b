/*
 * Hosts four child screens in the smapleLayout container and switches between them from four text
 * views used as tabs. Each click re-enables all four labels and disables the clicked one. It then
 * runs a click method that, in one transaction, hides every child created so far and either adds
 * the matching child on first use or shows the existing instance. Children are created lazily and
 * kept in fields, so each is built once and afterwards only hidden or shown. initUI must run
 * before any click, because setEnabled and the listener use the views it finds.
 */
package com.alvenix.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvenix.iscore.R;
import com.alvenix.utils.LogUtils;

public class SampleFragment extends BaseFragment {

    /**
     * After a click, the label for the visible screen is disabled so it cannot be clicked again;
     * setEnabled turns all four back on first.
     */
    TextView beginTextView,processingTextView,errataTextView,submitTextView;
    LinearLayout smapleLayout;

    /**
     * Child screens stay null until their first click; hideFragments relies on that null to skip
     * screens never added.
     */
    BeginFragment beginFragment;

    ProcessingFragment processingFragment;

    ErrataFragment errataFragment;

    SubmitFragment submitFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_sample, container,false);
        return view;
    }

    /**
     * Views are found through getActivity() rather than the inflated view, so setup waits until
     * the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initValue();
    }

    @Override
    public void initUI(){
        beginTextView= (TextView) getActivity().findViewById(R.id.beginTextView);
        beginTextView.setOnClickListener(onClickListener);

        processingTextView= (TextView) getActivity().findViewById(R.id.processingTextView);
        processingTextView.setOnClickListener(onClickListener);

        errataTextView= (TextView) getActivity().findViewById(R.id.errataTextView);
        errataTextView.setOnClickListener(onClickListener);

        submitTextView= (TextView) getActivity().findViewById(R.id.submitTextView);
        submitTextView.setOnClickListener(onClickListener);

        smapleLayout= (LinearLayout) getActivity().findViewById(R.id.smapleLayout);
    }

    @Override
    public void initValue() {
        // Opens on the begin screen without changing any label's enabled state.
        clickBegin();
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.beginTextView:
                    //begin
                    setEnabled();
                    // All labels were reset just above, so after any click exactly one label is
                    // disabled.
                    beginTextView.setEnabled(false);
                    clickBegin();
                    break;
                case R.id.processingTextView:
                    //processing
                    setEnabled();
                    processingTextView.setEnabled(false);
                    clickProcessing();
                    break;
                case R.id.errataTextView:
                    //errata
                    setEnabled();
                    errataTextView.setEnabled(false);
                    clickErrata();
                    break;
                case R.id.submitTextView:
                    //submit
                    setEnabled();
                    submitTextView.setEnabled(false);
                    clickSubmit();
                    break;
            }
        }
    };


    private void clickBegin(){
        FragmentManager fm=getFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        // Hiding every existing child in the same transaction means only the one added or shown
        // below is visible once it commits.
        hideFragments(ft);
        if (beginFragment==null){
            beginFragment=new BeginFragment();
            // First click: the child is created, added to smapleLayout and kept in its field so
            // later clicks reuse it.
            ft.add(R.id.smapleLayout,beginFragment);
            ft.commit();
        }else{
            ft.show(beginFragment);
            ft.commit();
        }
    }

    private void clickProcessing(){
        FragmentManager fm=getFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        hideFragments(ft);
        if (processingFragment==null){
            processingFragment=new ProcessingFragment();
            ft.add(R.id.smapleLayout,processingFragment);
            ft.commit();
        }else{
            ft.show(processingFragment);
            ft.commit();
        }
        // refresh runs on every click, including the first, right after the transaction is
        // committed.
        processingFragment.refresh();
    }

    private void clickErrata(){
        FragmentManager fm=getFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        hideFragments(ft);
        if (errataFragment==null){
            errataFragment=new ErrataFragment();
            ft.add(R.id.smapleLayout,errataFragment);
            ft.commit();
        }else{
            ft.show(errataFragment);
            ft.commit();
        }
    }

    private void clickSubmit(){
        FragmentManager fm=getFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        hideFragments(ft);
        if (submitFragment==null){
            submitFragment=new SubmitFragment();
            ft.add(R.id.smapleLayout,submitFragment);
            ft.commit();
        }else{
            ft.show(submitFragment);
            ft.commit();
            // The submit list is reloaded here only when reopening; on the first add it loads
            // itself from its own onResume. Exceptions from the reload are printed and do not undo
            // the switch.
            try{
                submitFragment.refresh();
                LogUtils.logI("isorc_global_tag","submitFragment listView-data refresh() call>>>>>>>>");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a hide step for each child created so far; if none exist it adds nothing and the
     * transaction only adds the new child.
     */
    private void hideFragments(FragmentTransaction ft){
        if (beginFragment!=null){
            ft.hide(beginFragment);
        }
        if (processingFragment!=null){
            ft.hide(processingFragment);
        }
        if (errataFragment!=null){
            ft.hide(errataFragment);
        }
        if (submitFragment!=null){
            ft.hide(submitFragment);
        }
    }

    private void setEnabled(){
        beginTextView.setEnabled(true);
        processingTextView.setEnabled(true);
        errataTextView.setEnabled(true);
        submitTextView.setEnabled(true);
    }

    /**
     * Reloads the begin screen; if it was never created the call throws, and the exception is
     * caught and printed.
     */
    public void refresh(){
        try{
            beginFragment.refresh();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
