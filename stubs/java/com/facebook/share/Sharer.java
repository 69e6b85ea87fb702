package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer (a sign-in and social service, not rebuilt here): the
 * result of a share.
 */
public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
