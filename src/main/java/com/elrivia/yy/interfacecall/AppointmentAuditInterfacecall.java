package com.elrivia.yy.interfacecall;

/**
 * 预约审核之后的操作
 */
public interface AppointmentAuditInterfacecall {
    /**
     * 通过
     */
    public void pass(String userId, String logId);

    /**
     * 驳回
     */
    public void reject(String userId, String logId);
}
