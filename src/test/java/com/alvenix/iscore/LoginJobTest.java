package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alvenix.data.AccountData;
import com.alvenix.data.ProjectSQLData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    SurveyServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInChooseProjectReachMain() {
        MainActivity main = AppHost.logInToMain();
        assertTrue(main != null);
        List<ProjectSQLData> projects = DataSupport.where("USER = ?", AppHost.SEED_USER).find(ProjectSQLData.class);
        assertEquals("P001", projects.get(0).getProjectId());
        List<AccountData> accounts = DataSupport.where("USER = ?", AppHost.SEED_USER).find(AccountData.class);
        assertEquals("P001", accounts.get(0).getPROJECTID());
        assertEquals("P001", main.app.projectData.getPROJECTID());
    }
}
