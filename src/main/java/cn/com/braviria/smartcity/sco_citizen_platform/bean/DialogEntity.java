/*
 * Carries a selection dialog's setup and its outcome: callers set the title, the items and flags
 * such as multi-choice or a search box, and the dialog fills in resultCode, the chosen indexes and
 * any typed text. The result getters guard on resultCode, so they may only be read after a
 * non-zero result is set.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialogEntity implements Serializable {
    private int requestCode;
    private int resultCode; // 0:取消,1:已选
    private String title;
    private boolean isCancel = true;

    private boolean choiceImage = false;
    private boolean isMultiChoice = false;
    private boolean hasAccept = false;

    /**
     * 返回的位置
     */
    private List<Integer> result = new ArrayList<>();

    /**
     * 里面的数据
     */
    private List<String> list;
    /**
     * 是否查询条件为空
     */
    private boolean isNotNull = false;
    /**
     * 返回的查询输入框的值
     */
    private String resultStr;

    /**
     * Maps each chosen index to its item in list, in result order, and does so once; list [a, b,
     * c] with result [2, 0] gives [c, a]. The mapped list is cached, so later setResult or setList
     * calls do not change it, and an index outside list throws.
     */
    public List<String> getResultStrList() {
        checkState();
        if (resultStrList == null) {
            resultStrList = new ArrayList<>();
            for (Integer i : result) {
                resultStrList.add(list.get(i));
            }
        }
        return resultStrList;
    }

    /**
     * 是否有查询输入框
     */
    private boolean isSearchKey = false;
    private List<String> resultStrList;
    /**
     * Transient, so Java serialization does not write it and it comes back null on a deserialized
     * copy.
     */
    transient Context mContext;

    public DialogEntity(Context mContext) {
        this.mContext = mContext;
    }

    public DialogEntity(Context context, List<String> list) {
        this.list = list;
        this.mContext = context;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was chosen, since result starts empty.
     */
    public int getFirstPosition() {
        checkState();
        return result.get(0);
    }

    /**
     * resultCode starts at 0, so every guarded getter throws until setResultCode gives a non-zero
     * value, even for a dialog not yet shown.
     */
    private void checkState() {
        if (resultCode == 0) {
            throw new IllegalStateException("用户选择了退出,状态不正确");
        }
    }


    public Context getContext() {
        return mContext;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<Integer> getResult() {
        checkState();
        return result;
    }

    /**
     * Replaces the index list used by getResult and getFirstPosition; getResultStrList ignores it
     * once its cache exists.
     */
    public void setResult(List<Integer> result) {
        this.result = result;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setIsCancel(boolean cancel) {
        isCancel = cancel;
    }

    public boolean isChoiceImage() {
        return choiceImage;
    }

    public void setChoiceImage(boolean choiceImage) {
        this.choiceImage = choiceImage;
    }

    public boolean isMultiChoice() {
        return isMultiChoice;
    }

    public void setIsMultiChoice(boolean multiChoice) {
        isMultiChoice = multiChoice;
    }

    public boolean isHasAccept() {
        return hasAccept;
    }

    public void setHasAccept(boolean hasAccept) {
        this.hasAccept = hasAccept;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public boolean isSearchKey() {
        return isSearchKey;
    }

    public void setIsSearchKey(boolean searchKey) {
        isSearchKey = searchKey;
    }

    public boolean isNotNull() {
        return isNotNull;
    }

    public void setIsNotNull(boolean notNull) {
        isNotNull = notNull;
    }
}
