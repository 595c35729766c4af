/*
 * Holds one project row: its local row id, server project id, owning order's row id, quantity,
 * parsed project detail and upload status. Most members are package-private, so only datamodel
 * classes such as SFProjectManager create and change projects. SFProjectManager fills projectId
 * and orderRowId right after construction. setStatus and setProjectDetail return this for
 * chaining.
 */
package com.branetec.internal.datamodel;

import com.branetec.android.generated.bean.GenericProjectDetail;

public class SFProject {

    /**
     * Stored in the project table as the enum name and read back with valueOf, so renaming a
     * constant breaks rows that are already stored.
     */
    public static enum ProjectStatus {SAVED_REMOTELY, UPLOADED_IMAGES_SUCCESSFULLY, UPLOADING_IMAGES_FAILED};

    // project basic fields.
    private final long m_id;
    /**
     * Boxed, so a row with no server project id stays null instead of becoming 0.
     */
    private Long m_projectId;
    /**
     * Row id of the owning order; it stays 0 until setOrderRowId is called.
     */
    private long m_orderRowId;
    private final int m_quantity;

    // project core content
    private GenericProjectDetail m_projectDetail;
    private ProjectStatus m_status;

    SFProject(long id, GenericProjectDetail detail, int quantity, ProjectStatus status){
        this.m_id = id;
        this.m_projectDetail = detail;
        this.m_quantity = quantity;

        this.m_status = status;
    }


    SFProject setProjectDetail(GenericProjectDetail pdetail){
        this.m_projectDetail = pdetail;
        return this;
    }

    SFProject setStatus(ProjectStatus status){
        this.m_status = status;
        return this;
    }

    int getQuantity(){
        return this.m_quantity;
    }

    public long getRowId(){
        return this.m_id;
    }

    GenericProjectDetail getProjectDetail(){
        return m_projectDetail;
    }

    ProjectStatus getStatus(){
        return m_status;
    }

    Long getProjectId(){
        return m_projectId;
    }
    void setProjectId(Long m_projectId) {
        this.m_projectId = m_projectId;
    }

    long getOrderRowId() {
        return m_orderRowId;
    }
    void setOrderRowId(long m_orderRowId) {
        this.m_orderRowId = m_orderRowId;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("CProject [id=").append(m_id).append(", ")
          .append("projectId=").append(m_projectId).append(", ")
          .append("orderRowId=").append(m_orderRowId).append(", ")
          .append("quantity=").append(m_quantity).append(", ")
          .append("projectDetail=").append(m_projectDetail).append(", ")
          .append("status=").append(m_status).append("]");
        return sb.toString();
    }

}
