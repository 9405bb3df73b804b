package com.alvenix.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenix.data.NoticeSqlData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.R;
import com.alvenix.utils.LogUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class NoticeFragment extends BaseFragment {

    private static final String TAG = "NoticeFragment";
    View view;

    TextView qcNotiTextView,sampleNotiTextView,updateNotiextView,taskNotiTextView,settingNotiextView;
    ImageView unReadQcImageView,unReadSampleImageView ,unReadUpdateImageView,unReadTaskImageView,unReadSetImageView;
    NotiQcFragment qcNotiFragment;
    NotiSampleFragment sampleNotiFragment;
    NotiTaskFragment taskNotiFragment;
    NotiUploadFragment updateNotiFragment;
    NotiSettingFragment settingNotiFragment;
    AppApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logD(TAG,"onCreateView");
        view = inflater.inflate(R.layout.fragment_notice, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.logD(TAG,"onActivityCreated");
        initUI();
        initValue();
        getUnReadNotice();
    }

    @Override
    public void initUI() {
        LogUtils.logD(TAG,"initUI");
        unReadQcImageView = (ImageView) view.findViewById(R.id.unReadQcImageView);
        unReadSampleImageView = (ImageView) view.findViewById(R.id.unReadSampleImageView);
        unReadTaskImageView = (ImageView) view.findViewById(R.id.unReadTaskImageView);
        unReadUpdateImageView = (ImageView) view.findViewById(R.id.unReadUpdateImageView);
        unReadSetImageView = (ImageView) view.findViewById(R.id.unReadSetImageView);

        qcNotiTextView = (TextView) view.findViewById(R.id.qcNotiTextView);
        qcNotiTextView.setOnClickListener(onClickListener);
        sampleNotiTextView = (TextView) view.findViewById(R.id.sampleNotiTextView);
        sampleNotiTextView.setOnClickListener(onClickListener);
        taskNotiTextView = (TextView) view.findViewById(R.id.taskNotiTextView);
        taskNotiTextView.setOnClickListener(onClickListener);
        updateNotiextView = (TextView) view.findViewById(R.id.updateNotiextView);
        updateNotiextView.setOnClickListener(onClickListener);
        settingNotiextView = (TextView) view.findViewById(R.id.settingNotiextView);
        settingNotiextView.setOnClickListener(onClickListener);
    }

    @Override
    public void initValue() {
        LogUtils.logD(TAG,"initValue");
        clickQC();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.qcNotiTextView:
                    setEnabled();
                    qcNotiTextView.setEnabled(false);
                    clickQC();
                    break;
                case R.id.sampleNotiTextView:
                    setEnabled();
                    sampleNotiTextView.setEnabled(false);
                    clickSample();
                    break;
                case R.id.taskNotiTextView:
                    setEnabled();
                    taskNotiTextView.setEnabled(false);
                    clickTask();
                    break;
                case R.id.updateNotiextView:
                    setEnabled();
                    updateNotiextView.setEnabled(false);
                    clicUpdate();
                    break;
                case R.id.settingNotiextView:
                    setEnabled();
                    settingNotiextView.setEnabled(false);
                    clickSetting();
                    break;
            }
        }
    };

    private void clickQC(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if(qcNotiFragment == null){
            qcNotiFragment = new NotiQcFragment();
            transaction.add(R.id.noticeLayout,qcNotiFragment);
            transaction.commit();
        }else{
            transaction.show(qcNotiFragment);
            transaction.commit();
            refreshQC();
        }
    }

    private void clickSample(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if(sampleNotiFragment == null){
            sampleNotiFragment = new NotiSampleFragment();
            transaction.add(R.id.noticeLayout,sampleNotiFragment);
            transaction.commit();
        }else{
            transaction.show(sampleNotiFragment);
            transaction.commit();
            refreshSample();
        }
    }

    private void clickTask(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if(taskNotiFragment == null){
            taskNotiFragment = new NotiTaskFragment();
            transaction.add(R.id.noticeLayout,taskNotiFragment);
            transaction.commit();
        }else{
            transaction.show(taskNotiFragment);
            transaction.commit();
            refreshTask();
        }
    }

    private void clicUpdate(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if(updateNotiFragment == null){
            updateNotiFragment = new NotiUploadFragment();
            transaction.add(R.id.noticeLayout,updateNotiFragment);
            transaction.commit();
        }else{
            transaction.show(updateNotiFragment);
            transaction.commit();
        }
    }

    private void clickSetting(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if(settingNotiFragment == null){
            settingNotiFragment = new NotiSettingFragment();
            transaction.add(R.id.noticeLayout,settingNotiFragment);
            transaction.commit();
        }else{
            transaction.show(settingNotiFragment);
            transaction.commit();
        }
    }

    private void hideFragments(FragmentTransaction transaction){
        if(qcNotiFragment != null){
            transaction.hide(qcNotiFragment);
        }
        if(sampleNotiFragment != null){
            transaction.hide(sampleNotiFragment);
        }
        if(taskNotiFragment != null){
            transaction.hide(taskNotiFragment);
        }
        if(updateNotiFragment != null){
            transaction.hide(updateNotiFragment);
        }
        if(settingNotiFragment != null){
            transaction.hide(settingNotiFragment);
        }
    }

    private void setEnabled(){
        qcNotiTextView.setEnabled(true);
        sampleNotiTextView.setEnabled(true);
        taskNotiTextView.setEnabled(true);
        updateNotiextView.setEnabled(true);
        settingNotiextView.setEnabled(true);
    }



    public void onRefresh(){
        refreshQC();
        refreshSample();
        refreshTask();
        refreshUpload();
        refreshSetting();
        getUnReadNotice();
    }

    public void refreshQC(){
        if(qcNotiFragment != null)qcNotiFragment.refresh();
    }

    public void refreshSample(){
        if(sampleNotiFragment != null)sampleNotiFragment.refresh();
    }

    public void refreshTask(){
        if(taskNotiFragment != null)taskNotiFragment.refresh();
    }

    public void refreshUpload(){
        if(updateNotiFragment != null)updateNotiFragment.refresh();
    }

    public void refreshSetting(){
        if(settingNotiFragment != null)settingNotiFragment.refresh();
    }

    private void getUnReadNotice(){
        try{
            app = (AppApplication)getActivity().getApplication();
            getUnReadQcNotice();
            getUnReadSampleNotice();
            getUnReadTaskNotice();
            getUnReadUpdateNotice();
            getUnReadSetNotice();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void getUnReadQcNotice(){
        List<NoticeSqlData> noticeSqlDatas = DataSupport.where("TYPE = 0 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"0").order("id desc").find(NoticeSqlData.class);
        if(noticeSqlDatas.size()>0){
            unReadQcImageView.setVisibility(View.VISIBLE);
        }else{
            unReadQcImageView.setVisibility(View.GONE);
        }
    }

    private void getUnReadSampleNotice(){
        List<NoticeSqlData> noticeSqlDatas = DataSupport.where("TYPE = 1 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"0").order("id desc").find(NoticeSqlData.class);
        if(noticeSqlDatas.size()>0){
            unReadSampleImageView.setVisibility(View.VISIBLE);
        }else{
            unReadSampleImageView.setVisibility(View.GONE);
        }
    }

    private void getUnReadTaskNotice(){
        List<NoticeSqlData> noticeSqlDatas = DataSupport.where("TYPE = 2 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"0").order("id desc").find(NoticeSqlData.class);
        if(noticeSqlDatas.size()>0){
            unReadTaskImageView.setVisibility(View.VISIBLE);
        }else{
            unReadTaskImageView.setVisibility(View.GONE);
        }
    }

    private void getUnReadUpdateNotice(){
        List<NoticeSqlData> noticeSqlDatas = DataSupport.where("TYPE = 3 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"0").order("id desc").find(NoticeSqlData.class);
        if(noticeSqlDatas.size()>0){
            unReadUpdateImageView.setVisibility(View.VISIBLE);
        }else{
            unReadUpdateImageView.setVisibility(View.GONE);
        }
    }

    private void getUnReadSetNotice(){
        List<NoticeSqlData> noticeSqlDatas = DataSupport.where("TYPE = 4 and PROJECTID = ? and USER = ? and isDown = ?",app.projectData.getPROJECTID(),app.USER,"0").order("id desc").find(NoticeSqlData.class);
        if(noticeSqlDatas.size()>0){
            unReadSetImageView.setVisibility(View.VISIBLE);
        }else{
            unReadSetImageView.setVisibility(View.GONE);
        }
    }
}
