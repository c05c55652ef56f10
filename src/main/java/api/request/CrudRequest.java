package api.request;

import networking.request.HttpRequest;

/**
 * A create, read, update or delete call on an auth resource, sent through AuthDispatcher.sendCrudRequest.
 */
public interface CrudRequest extends HttpRequest {
}
