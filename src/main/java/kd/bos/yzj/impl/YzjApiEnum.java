/*
 * The Yzj open API calls by name. Each holds its old path, used with an encrypted body, and its
 * new path, used with an access token: the old path under the gateway prefix.
 */
package kd.bos.yzj.impl;

import kd.bos.yzj.interfaces.IYzjUserService;

/**
 * Each constant passes the matching IYzjUserService path, and the constructor derives both paths
 * from it once; for example a path "/x" gives oldApi "/x" and newApi "/gateway/x".
 */
public enum YzjApiEnum {

    YZJ_USER_GET(IYzjUserService.YZJ_USER_GET),
    YZJ_USER_ADD(IYzjUserService.YZJ_USER_ADD),
    YZJ_USER_UPDATE_INFO(IYzjUserService.YZJ_USER_UPDATE_INFO),
    YZJ_USER_UPDATE_STATUS(IYzjUserService.YZJ_USER_UPDATE_STATUS),
    YZJ_USER_DEL(IYzjUserService.YZJ_USER_DEL),
    YZJ_USER_GETALL(IYzjUserService.YZJ_USER_GETALL),
    YZJ_USER_UPDATEMOBILE(IYzjUserService.YZJ_USER_UPDATEMOBILE),
    YZJ_USER_UPDATEEMAIL(IYzjUserService.YZJ_USER_UPDATEEMAIL),
    YZJ_USER_UPDATE_JOBNO_BY_OPENIDS(IYzjUserService.YZJ_USER_UPDATE_JOBNO_BY_OPENIDS),
    YZJ_USER_UPDATE_DEPT_BY_DEPTID(IYzjUserService.YZJ_USER_UPDATE_DEPT_BY_DEPTID),
    YZJ_USER_ADDPARTJOB(IYzjUserService.YZJ_USER_ADDPARTJOB),
    YZJ_USER_DELPARTJOB(IYzjUserService.YZJ_USER_DELPARTJOB),
    YZJ_USER_SET_PART_TIME_JOBS(IYzjUserService.YZJ_USER_SET_PART_TIME_JOBS),
    YZJ_USER_GETPARTJOB(IYzjUserService.YZJ_USER_GETPARTJOB),
    YZJ_USER_QUERY_PERSON_ORG_JOB_INFO(IYzjUserService.YZJ_USER_QUERY_PERSON_ORG_JOB_INFO),
    YZJ_USER_SET_ORG_ADMINS(IYzjUserService.YZJ_USER_SET_ORG_ADMINS),
    YZJ_USER_DEL_ORG_ADMINS(IYzjUserService.YZJ_USER_DEL_ORG_ADMINS),
    YZJ_ORG_GETADMIN(IYzjUserService.YZJ_ORG_GETADMIN),
    YZJ_USER_ADDRELATIONS(IYzjUserService.YZJ_USER_ADDRELATIONS),
    YZJ_USER_DELETERELATIONS(IYzjUserService.YZJ_USER_DELETERELATIONS),
    YZJ_USER_QUERYRELATIONS(IYzjUserService.YZJ_USER_QUERYRELATIONS);

    /**
     * 使用AccessToken调用的接口前缀，与获取AccessToken的接口相同
     */
    public static final String GATEWAY = "/gateway";

    private final String oldApi;

    /**
     * Built by plain concatenation with no separator added, so the old path must carry its own
     * leading slash for the result to read as a path.
     */
    private final String newApi;

    YzjApiEnum(String oldApi) {
        this.oldApi = oldApi;
        this.newApi = GATEWAY + oldApi;
    }

    public String getOldApi() {
        return oldApi;
    }

    public String getNewApi() {
        return newApi;
    }
}
