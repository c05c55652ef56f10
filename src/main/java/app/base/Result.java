package app.base;

/**
 * What a create-user answer may carry; BaseResult supplies none.
 */
public class Result {
}
