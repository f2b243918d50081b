package app.pelberen;

import java.util.List;

/**
 * Bus event for a non-success response whose errors come as a list.
 */
public class CardIssueResult {
    private String status;
    private List errorInfo;
    private String action;

    /**
     * The error list may be null, since it is passed through from the response as it is.
     */
    CardIssueResult(String status, List errorInfo, String action) {
        this.status = status;
        this.errorInfo = errorInfo;
        this.action = action;
    }

    public List getErrorInfo() {
        return errorInfo;
    }

    public String getAction() {
        return action;
    }
}
