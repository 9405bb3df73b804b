/*
 * Lets the user pick one project from a list and makes it the active project before opening
 * MainActivity. The list comes from the "datas" intent extra or, when that is absent, from
 * ProjectSQLData rows saved for the current user, and the account's stored PROJECTID picks the
 * initial selection. On confirm, with a network the choice is sent to the SETPROJECT service and
 * the returned ProjectData is stored in the application object and the database; without one the
 * selected list entry is used as is. Projects that need membership first open WebActivity with a
 * bind link fetched on demand and cached, and a successful result from it resumes the same confirm
 * path.
 */
package com.alvenix.iscore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvenix.adapter.ProjectAdapter;
import com.alvenix.data.AccountData;
import com.alvenix.data.ProjectData;
import com.alvenix.data.ProjectSQLData;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetUtils;
import com.alvenix.utils.ToastErrorUtils;
import com.alvenix.utils.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 选择项目页
 */
public class ProjectActivity extends BaseActivity {
    private static final String TAG = "ProjectActivity";
    ProjectAdapter projectAdapter;
    /**
     * Backs the list view; the adapter built in initUI is given this list, so entries are changed
     * in place and each change is followed by notifyDataSetChanged.
     */
    List<ProjectData> projectDatas = new ArrayList<ProjectData>();
    AppApplication app;
    /**
     * Currently selected entry, set by setDefaultChoose or a list click; it stays null while the
     * list is empty, and setProject then does nothing.
     */
    ProjectData projectData;
    Gson gson = new Gson();
    /**
     * Progress dialog shared by getProjectFormNet and getJumpUrl; each callback dismisses it
     * before handling the outcome.
     */
    ProgressDialog pd;
    /**
     * Links returned by getJumpUrl: jumpUrl_bind for page mark "1", jumpUrl_pc for "2". Once a
     * non-empty link is held, later requests of that kind reuse it for the life of this activity.
     */
    String jumpUrl_bind,jumpUrl_pc;//跳转界面连接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.project_title);

        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);

        ((Button) findViewById(R.id.sureButton)).setOnClickListener(onClickListener);

        ListView projectListView = (ListView) findViewById(R.id.projectListView);
        projectAdapter = new ProjectAdapter(this, projectDatas);
        projectListView.setAdapter(projectAdapter);
        projectListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Fills projectDatas and selects a default; it ends in setDefaultChoose, which calls
     * notifyDataSetChanged on projectAdapter, so initUI must have run first.
     */
    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
        List<ProjectData> list = (List<ProjectData>) getIntent().getSerializableExtra("datas");
        // The account row's PROJECTID holds the last project confirmed through setLocal or
        // getProjectFormNet, used below as the default choice.
        List<AccountData> listAccount = DataSupport.where("USER = ?", app.USER).find(AccountData.class);
        String defaultId = "";
        if (listAccount.size() > 0) {
            defaultId = listAccount.get(0).getPROJECTID();
        }
        // Without an intent list, the list is rebuilt from the projects cached for this user.
        if (list == null) {
            // Rows written by saveSimpleInDB carry only user, id and name, so projects never
            // confirmed online come back with their other fields unset.
            List<ProjectSQLData> listInDB = DataSupport.where("USER = ?", app.USER).find(ProjectSQLData.class);
            for (ProjectSQLData sqLdata : listInDB) {
                ProjectData pData = new ProjectData();
                pData.setCHECK(sqLdata.getErrata());
                pData.setJUMPCOUNT(sqLdata.getJumpCount());
                pData.setPICRESOLUTION(sqLdata.getPicResolution());
                pData.setPROJECTID(sqLdata.getProjectId());
                pData.setPROJECTNAME(sqLdata.getProjectName());
                pData.setRECODETIME(sqLdata.getRecodeTime());
                pData.setVIDEORESOLUTION(sqLdata.getVideoResolution());
                pData.setVIDEOTIME(sqLdata.getVideoTime());
                pData.setIsManualPosition(sqLdata.getIsManualPosition());
                pData.setIsPositionWatermark(sqLdata.getIsPositionWatermark());
                projectDatas.add(pData);
            }
            setDefaultChoose(defaultId);
        } else {
            projectDatas.addAll(list);
            // Records any new projects from the intent list so the offline branch above can show
            // them later.
            saveSimpleInDB(list);
            setDefaultChoose(defaultId);
        }

    }

    /**
     * 设置默认选中项目(默认为上一次使用的项目(若存在),若上一次使用的项目不存在在则设置为第一个)
     */
    private void setDefaultChoose(String id) {
        // With an empty list nothing is chosen. Example: ids A, B, C and saved id "B" selects B;
        // saved id "Z" or an empty id selects A.
        if (projectDatas.size() > 0) {
            if (!TextUtils.isEmpty(id)) {
                boolean isExistDefault = false;
                for (ProjectData project : projectDatas) {
                    if (project.getPROJECTID().equals(id)) {
                        projectData = project;
                        project.setChoose(true);
                        isExistDefault = true;
                        break;
                    }
                }
                // The saved project is no longer in the list, so the first entry is used instead.
                if (!isExistDefault) {
                    projectData = projectDatas.get(0);
                    projectDatas.get(0).setChoose(true);
                }
            } else {
                projectData = projectDatas.get(0);
                projectDatas.get(0).setChoose(true);
            }
            projectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择项目点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The menuTextView case opens the PC page through jumpurl_pc, fetching its link first
            // if none is cached.
            switch (v.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
                case R.id.sureButton:
                    setProject();
                    break;
                case R.id.menuTextView:
                    jumpurl_pc();
                    break;
            }
        }
    };

    /**
     * 设置项目
     */
    private void setProject() {
        if (projectData != null) {
            // Connectivity decides between confirming with the server and confirming locally with
            // setLocal.
            if (NetUtils.isConnect(ProjectActivity.this)) {
                // A project with ISMEMBERSEARCH "1" and an empty MEMBERID needs member
                // registration first; the dialog opens the bind page instead of confirming, and
                // confirmation then continues in onActivityResult.
                if (projectData.getISMEMBERSEARCH() != null && projectData.getISMEMBERSEARCH().equals("1") && projectData.getMEMBERID().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProjectActivity.this);
                    builder.setMessage("当前项目需要会员身份执行,请先注册!");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //打开webview 拿到成功后回传
                            if (jumpUrl_bind!=null&&!jumpUrl_bind.equals("")){
                                showWebView("1");
                            }else {
                                getJumpUrl("1");
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    getProjectFormNet();
                }
            } else {
                setLocal();
            }
        }
    }

    /**
     * Confirms the selection without the server: the list entry itself becomes app.projectData,
     * and the account's PROJECTID is updated so the next initValue preselects it. It finishes
     * app.loginAct as well as itself, so that reference must be set while this screen runs.
     */
    private void setLocal() {
        app.projectData = projectData;
        startActivity(new Intent(ProjectActivity.this, MainActivity.class));
        List<AccountData> list = DataSupport.where("USER = ?", app.USER).find(AccountData.class);
        if (list.size() > 0) {
            AccountData account = list.get(0);
            ContentValues contentValues = new ContentValues();
            contentValues.put("PROJECTID", projectData.getPROJECTID());
            DataSupport.update(AccountData.class, contentValues, account.getId());
        }
        app.loginAct.finish();
        finish();
    }

    /**
     * 从网上获取项目信息
     */
    private void getProjectFormNet() {
        // Sends the selection to SETPROJECT as a GET, reusing the application's cookie store; AUTH
        // is computed by MD5Utils from CHECK, USER, the token and pwd.
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.set_project));
        // The token is read once so the same value goes into both TOKEN and AUTH.
        int token = app.getTOKEN();
        HttpUtils http = new HttpUtils();
        http.configCookieStore(app.cookieStore);

        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("USER", app.USER);
        rp.addQueryStringParameter("TOKEN", token + "");
        rp.addQueryStringParameter("CHECK", app.CHECK);
        rp.addQueryStringParameter("AUTH", MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd));
        rp.addQueryStringParameter("PROJECTID", projectData.getPROJECTID());
        LogUtils.logD(TAG, Urls.SETPROJECT() + " , " + app.USER + " , " + token + " , " + app.CHECK);
        http.send(HttpRequest.HttpMethod.GET, Urls.SETPROJECT(), rp, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (pd != null) {
                    pd.dismiss();
                }
                ToastErrorUtils.Show(ProjectActivity.this, arg0, arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // A response without a RETCODE header throws here and ends in the catch block
                    // below.
                    String retCode = responseInfo.getFirstHeader("RETCODE").getValue();
                    if (CheckUtils.checkRetCode(app, ProjectActivity.this, retCode)) {
                        LogUtils.logD(TAG, "获取项目信息:" + responseInfo.result);
                        // Gson returns null for an empty body, which is reported as a parse error
                        // while the screen stays open.
                        ProjectData projectData2 = gson.fromJson(responseInfo.result, ProjectData.class);
                        if (projectData2 == null) {
                            Toast.makeText(ProjectActivity.this, R.string.json_project_error, Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtils.logD(TAG, projectData2.toString());
                            // The account stores the PROJECTID the server returned, which becomes
                            // the default choice next time.
                            List<AccountData> list = DataSupport.where("USER = ?", app.USER).find(AccountData.class);
                            if (list.size() > 0) {
                                AccountData account = list.get(0);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("PROJECTID", projectData2.getPROJECTID());
                                DataSupport.update(AccountData.class, contentValues, account.getId());
                            }
                            app.projectData = projectData2;
                            // Replaces the cached row with the full settings so an offline start
                            // later gets more than id and name.
                            saveInDB(projectData2);
                            startActivity(new Intent(ProjectActivity.this, MainActivity.class));
                            // The login screen is closed too, leaving MainActivity on top.
                            app.loginAct.finish();
                            finish();
                        }
                    } else {
                        // Any RETCODE that checkRetCode rejects closes this screen without
                        // changing the active project.
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors during handling are written to a crash file and shown as a toast; the
                    // progress dialog was already dismissed at the top of the try.
                    CommonUtils.saveCrashInfo2File(ProjectActivity.this, e);
                    Toast.makeText(ProjectActivity.this, "抱歉,程序发生错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 将ProjectData中简单2个字段保存到本地数据库
     */
    private void saveSimpleInDB(List<ProjectData> list) {
        // Inserts only projects with no row yet for this user; existing rows, including full ones
        // from saveInDB, are left untouched, so a project renamed on the server keeps its old
        // cached name.
        if (list != null) {
            for (ProjectData data : list) {
                List<ProjectSQLData> listData = DataSupport.where("PROJECTID = ? and USER = ?", data.getPROJECTID(), app.USER).find(ProjectSQLData.class);
                if (listData.size() <= 0) {
                    ProjectSQLData sqLdata = new ProjectSQLData();
                    sqLdata.setUSER(app.USER);
                    sqLdata.setProjectId(data.getPROJECTID());
                    sqLdata.setProjectName(data.getPROJECTNAME());
                    sqLdata.save();
                }
            }
        }
    }

    /**
     * 将ProjectData中字段保存到本地数据库
     */
    private void saveInDB(ProjectData projectData) {
        // Replaces by delete then insert; only the first matching row is deleted, so any further
        // duplicates remain.
        List<ProjectSQLData> listData = DataSupport.where("PROJECTID = ? and USER = ?", projectData.getPROJECTID(), app.USER).find(ProjectSQLData.class);
        if (listData.size() > 0) {
            DataSupport.delete(ProjectSQLData.class, listData.get(0).getId());
        }
        ProjectSQLData sqLdata = new ProjectSQLData();
        sqLdata.setProjectId(projectData.getPROJECTID());
        sqLdata.setProjectName(projectData.getPROJECTNAME());
        sqLdata.setPicResolution(projectData.getPICRESOLUTION());
        sqLdata.setErrata(projectData.getCHECK());
        sqLdata.setVideoResolution(projectData.getVIDEORESOLUTION());
        sqLdata.setVideoTime(projectData.getVIDEOTIME());
        sqLdata.setRecodeTime(projectData.getRECODETIME());
        sqLdata.setJumpCount(projectData.getJUMPCOUNT());
        sqLdata.setIsManualPosition(projectData.getIsManualPosition());
        sqLdata.setIsPositionWatermark(projectData.getIsPositionWatermark());
        // The USER column is what every query in this class filters on, so each saved row must
        // carry it.
        sqLdata.setUSER(app.USER);
        sqLdata.save();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Keeps exactly one entry chosen: the clicked one is marked and becomes projectData,
            // and all others are cleared.
            for (int i = 0; i < projectDatas.size(); i++) {
                if (i == position) {
                    projectData = projectDatas.get(i);
                    projectDatas.get(i).setChoose(true);
                } else {
                    projectDatas.get(i).setChoose(false);
                }
            }
            projectAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Type "1" passes the bind link and any other type the PC link; request code 1 is what
     * onActivityResult checks for.
     */
    private void showWebView(String type) {
        Intent intent = new Intent(ProjectActivity.this, WebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("projectId", projectData.getPROJECTID());
        if (type.equals("1")){
            intent.putExtra("jumpUrl", jumpUrl_bind);
        }else {
            intent.putExtra("jumpUrl",jumpUrl_pc);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * 获取跳转连接
     */
    private void getJumpUrl(final String type) {
        // Uses the same authenticated query as getProjectFormNet, with TYPE asking for the bind
        // ("1") or PC ("2") page.
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.set_project));
        int token = app.getTOKEN();
        HttpUtils http = new HttpUtils();
        http.configCookieStore(app.cookieStore);

        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("USER", app.USER);
        rp.addQueryStringParameter("TOKEN", token + "");
        rp.addQueryStringParameter("CHECK", app.CHECK);
        rp.addQueryStringParameter("AUTH", MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd));
        rp.addQueryStringParameter("TYPE",type);
        LogUtils.logD(TAG, Urls.EXEAPP_GETJUMPPAGE() + " , " + app.USER + " , " + token + " , " + app.CHECK);
        http.send(HttpRequest.HttpMethod.GET, Urls.EXEAPP_GETJUMPPAGE(), rp, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (pd != null) {
                    pd.dismiss();
                }
                ToastErrorUtils.Show(ProjectActivity.this, arg0, arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    String retCode = responseInfo.getFirstHeader("RETCODE").getValue();
                    // The result is logged before it is checked so rejected codes still appear in
                    // the log.
                    boolean flag = CheckUtils.checkRetCode(app, ProjectActivity.this, retCode);
                    LogUtils.logD(TAG, "retCode:" + retCode + ",json: " + responseInfo.result);
                    if (flag) {
                        JSONObject jsonObject=new JSONObject(responseInfo.result);
                        // Stores the link by the page mark the server returns, not by the
                        // requested type. Example: a request for "1" answered with mark "2" fills
                        // jumpUrl_pc and opens the PC page.
                        if (jsonObject.getString("PAGEMARK").equals("1")){
                            jumpUrl_bind=jsonObject.getString("HYPERLINK");
                        }else if (jsonObject.getString("PAGEMARK").equals("2")){
                            jumpUrl_pc=jsonObject.getString("HYPERLINK");
                        }
                        // With a mark other than "1" or "2" no link is stored, and showWebView
                        // still takes its non-"1" branch and passes jumpUrl_pc.
                        showWebView(jsonObject.getString("PAGEMARK"));
                    }
                } catch (Exception e) {
                    // Failures here are only printed; nothing is opened and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 跳转pc端页面
     */
    private void jumpurl_pc(){
        // An empty or missing link triggers a fetch, after which getJumpUrl opens the page.
        if (jumpUrl_pc!=null&&!jumpUrl_pc.equals("")){
            showWebView("2");
        }else {
            getJumpUrl("2");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A WebActivity closed without a result intent, for example by the back key, leaves the
        // selection unconfirmed.
        if (data==null){
            return;
        }
        LogUtils.logD(TAG, "onActivityResult,requestCode:"+requestCode+",resultCode:"+resultCode+",success:"+data.getStringExtra("success"));
        // Only request 1 with result code 0 and "success" equal to "1" continues. It then takes
        // the same online or local branch as setProject but skips the membership check, so a
        // successful bind leads straight to confirmation.
        if (resultCode==0&&requestCode==1){
            String success=data.getStringExtra("success");
            if (success!=null&&success.equals("1")){
                if (NetUtils.isConnect(ProjectActivity.this)) {
                    getProjectFormNet();
                } else {
                    setLocal();
                }
            }
        }
    }
}
