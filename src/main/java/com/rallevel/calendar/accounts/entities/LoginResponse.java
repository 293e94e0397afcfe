/*
 * Gson target for a login token reply, mapping the server's snake_case keys onto fields that are
 * read only through getters.
 */
package com.rallevel.calendar.accounts.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    /**
     * Fixed so serialized copies stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -2806664123770279533L;

    @SerializedName("member_id")
    String memberId;
    @SerializedName("member_name")
    String memberName;
    @SerializedName("access_token")
    String accessToken;
    @SerializedName("scope")
    String scope;
    /**
     * An absent expires_in leaves the int at 0.
     */
    @SerializedName("expires_in")
    int expiresIn;
    @SerializedName("token_type")
    String tokenType;
    @SerializedName("message")
    String message;
    /**
     * Kept as the raw string; Account holds newCreated as a boolean, so it needs converting when
     * copied over.
     */
    @SerializedName("new_created")
    String newCreated;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }


    public String getMessage() {
        return message;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getNewCreated() {
        return newCreated;
    }

}
