package com.fendanix.hiibook.model.demo;

/**
 * A picture of an evaluation: the small copy for the grid and the full one for the preview.
 */
public class EvaluationPic {
    public String smallImageUrl;
    public String imageUrl;
}
