package com.dianping.dataservice;

/**
 * Runs requests: exec hands the outcome to a handler later, execSync returns it, abort drops a
 * running request of the given handler. T and R name the request and response types that an
 * implementation takes.
 */
public interface DataService<T extends Request, R extends Response> {

    void exec(Request request, RequestHandler handler);

    R execSync(Request request);

    void abort(Request request, RequestHandler handler, boolean callback);
}
