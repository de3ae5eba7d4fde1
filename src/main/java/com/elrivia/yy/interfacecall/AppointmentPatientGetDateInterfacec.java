package com.elrivia.yy.interfacecall;

/**
 * 预约看诊的时间
 */
public interface AppointmentPatientGetDateInterfacec {
    /**
     * 获取预约日期
     */
    public String getSeeDate();
}
