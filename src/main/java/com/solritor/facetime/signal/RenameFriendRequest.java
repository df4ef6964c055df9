/*
 * Request to rename a friend, sending the friend value and the new name together with the token
 * through renameFriend.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseRequest;

public class RenameFriendRequest extends BaseRequest{

    public RenameFriendRequest(String token, int friend, String name) {
        super(token);
        this.friend = friend;
        this.name = name;
    }

    public int friend;

    public String name;
}
