/*
 * Adds nothing beyond what it inherits from BaseApiModel.
 */
package com.fendanix.hiibook.model;

public class PostPraiseModel extends BaseApiModel {
}
