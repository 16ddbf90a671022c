/*
 * Holds timing and connection details for one fetch as a plain data object. Sixteen long
 * timestamps mark the start and end of the fetch and of its DNS, connect, secure-connect, request
 * header/body and response header/body phases, and string fields carry the local and remote
 * address and port. Every field is public and mutable. The single constructor is the only way to
 * build an instance, so callers must supply all twenty-two values in the declared order.
 */
package com.meituan.h3;

public class H3Metrics {
    /**
     * Timestamps are stored exactly as passed; nothing here checks that a start precedes its end
     * or that phases are in order, so code computing durations must handle inverted or unset
     * values itself.
     */
    public long fetch_start_timestamp_;
    public long dns_start_timestamp_;
    public long dns_end_timestamp_;
    public long connect_start_timestamp_;
    public long secure_connect_start_timestamp_;
    public long secure_connect_end_timestamp_;
    public long connect_end_timestamp_;
    public long request_headers_start_timestamp_;
    public long request_headers_end_timestamp_;
    public long request_body_start_timestamp_;
    public long request_body_end_timestamp_;
    public long response_headers_start_timestamp_;
    public long response_headers_end_timestamp_;
    public long response_body_start_timestamp_;
    public long response_body_end_timestamp_;
    public long fetch_end_timestamp_;

    /**
     * These initializers never survive construction, because the only constructor overwrites every
     * field; a null argument therefore replaces the empty-string default.
     */
    public String local_address_ = "";
    public String local_port_ = "";
    public String remote_address_ = "";
    public String remote_port_ = "";
    public String network_protocol_name_ = "h3";
    public boolean is_reused_connection_ = false;

    /**
     * Parameter order must match the call site exactly: the sixteen timestamps run from fetch
     * start through each phase to fetch end, so swapping two adjacent longs compiles silently and
     * corrupts the phase boundaries.
     */
    public H3Metrics(
            long fetch_start_timestamp_,
            long dns_start_timestamp_,
            long dns_end_timestamp_,
            long connect_start_timestamp_,
            long secure_connect_start_timestamp_,
            long secure_connect_end_timestamp_,
            long connect_end_timestamp_,
            long request_headers_start_timestamp_,
            long request_headers_end_timestamp_,
            long request_body_start_timestamp_,
            long request_body_end_timestamp_,
            long response_headers_start_timestamp_,
            long response_headers_end_timestamp_,
            long response_body_start_timestamp_,
            long response_body_end_timestamp_,
            long fetch_end_timestamp_,
            String local_address_,
            String local_port_,
            String remote_address_,
            String remote_port_,
            String network_protocol_name_,
            boolean is_reused_connection_) {
        this.fetch_start_timestamp_ = fetch_start_timestamp_;
        this.dns_start_timestamp_ = dns_start_timestamp_;
        this.dns_end_timestamp_ = dns_end_timestamp_;

        this.connect_start_timestamp_ = connect_start_timestamp_;
        this.secure_connect_start_timestamp_ = secure_connect_start_timestamp_;
        this.secure_connect_end_timestamp_ = secure_connect_end_timestamp_;
        this.connect_end_timestamp_ = connect_end_timestamp_;

        this.request_headers_start_timestamp_ = request_headers_start_timestamp_;
        this.request_headers_end_timestamp_ = request_headers_end_timestamp_;
        this.request_body_start_timestamp_ = request_body_start_timestamp_;
        this.request_body_end_timestamp_ = request_body_end_timestamp_;

        this.response_headers_start_timestamp_ = response_headers_start_timestamp_;
        this.response_headers_end_timestamp_ = response_headers_end_timestamp_;
        this.response_body_start_timestamp_ = response_body_start_timestamp_;
        this.response_body_end_timestamp_ = response_body_end_timestamp_;

        this.fetch_end_timestamp_ = fetch_end_timestamp_;

        this.local_address_ = local_address_;
        this.local_port_ = local_port_;
        this.remote_address_ = remote_address_;
        this.remote_port_ = remote_port_;
        this.network_protocol_name_ = network_protocol_name_;
        this.is_reused_connection_ = is_reused_connection_;
    }
}
