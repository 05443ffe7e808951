/*
 * Wraps the purpose reply. The list's key is PurposeList, the same word as its element type, which
 * Java tells apart by context.
 */
package com.jalrera.starcke.model.dbModels;

import java.util.List;

/**
 * Response of PostPurposeList.
 */
public class PurposeListResModel {
    private int Success;
    private String Msg;
    private List<PurposeList> PurposeList;

    public int getSuccess() { return Success; }

    public String getMsg() { return Msg; }

    public List<PurposeList> getPurposeList() { return PurposeList; }
}
