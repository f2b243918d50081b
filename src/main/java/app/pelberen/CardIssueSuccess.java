/*
 * An event posted on the bus for a success reply, pairing the whole IssueCardResponse with its
 * action label. Both response getters return the same object.
 */
package app.pelberen;

import com.valvaren.model.IssueCardResponse;

public class CardIssueSuccess {

    private IssueCardResponse response;
    private String action;

    CardIssueSuccess(IssueCardResponse response, String action) {
        this.response = response;
        this.action = action;
    }

    public IssueCardResponse getResponse() {
        return response;
    }

    public IssueCardResponse getIssueCardResponse() {
        return response;
    }

    public String getAction() {
        return action;
    }
}
