/*
 * Plain holder for one parsed comment-list reply: the paging stamp, the total count and the
 * more-flag, all as strings, plus the comment entries. CommentUtil's SAX parser fills it and
 * CommentActivity reads it.
 */
package com.mimeno.comment;

import java.util.List;

public class Comment {

    private String msgstamp;
    private String total;
    private String ismore;
    
    /**
     * Stays null when the reply has no comments element, because the parser attaches the list only
     * when that element closes.
     */
    private List<CommentNode> lCommentNodes;

    public String getMsgstamp() {
        return msgstamp;
    }

    public void setMsgstamp(String msgstamp) {
        this.msgstamp = msgstamp;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getIsmore() {
        return ismore;
    }

    public void setIsmore(String ismore) {
        this.ismore = ismore;
    }

    public List<CommentNode> getlCommentNodes() {
        return lCommentNodes;
    }

    public void setlCommentNodes(List<CommentNode> lCommentNodes) {
        this.lCommentNodes = lCommentNodes;
    }
}
