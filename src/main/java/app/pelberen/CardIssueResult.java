/*
 * An event posted on the bus for a non-success reply that has no top-level error message. It
 * carries the status, the per-field ErrorInfo list and the action label, and exposes the list
 * under two getter names along with the action.
 */
package app.pelberen;

import com.valvaren.model.IssueCardResponse;

import java.util.List;

public class CardIssueResult {
    private String status;
    private List<IssueCardResponse.ErrorInfo> errorInfo;
    private String action;

    CardIssueResult(String status, List<IssueCardResponse.ErrorInfo> errorInfo, String action) {
        this.status = status;
        this.errorInfo = errorInfo;
        this.action = action;
    }

    public List<IssueCardResponse.ErrorInfo> getErrorInfo() {
        return errorInfo;
    }

    /** The same list, under the name some screens read. */
    public List<IssueCardResponse.ErrorInfo> getErrorInfoList() {
        return errorInfo;
    }

    public String getAction() {
        return action;
    }
}
