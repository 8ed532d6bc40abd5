package com.jalnovan.kscore.ksmeasurements.helpers

/**
 * Markers a report field holds instead of a value: `none` is not sent, `force_error` is sent as
 * "error", and `error` is sent as "error" only for a field the schema marks mandatory.
 */
enum class CustomReportValue { none, error, force_error }

/**
 * The schema's event names.
 */
enum class EventType { page_view, click, ads, play, error, outbrain, common_parameters, undefined }

/**
 * Where the player was shown when a play event was taken.
 */
enum class PlayerState { undefined, full_screen, teaser }

/**
 * Field names a schema may hold; a name not listed here is dropped when the schema is read.
 */
enum class Name {
    // common parameters
    account_id, event_name, event_time, device_data, product_id, sub_expiration_date, experiment_id,
    last_pv_req_id, app_id, app_version, advertiser_id, legacy_user_id, tracker_version, timezone_offset,
    timezone_name, vendor_id, user_id, user_create_date, visit_id, visit_first_event, ip, ip_city, ip_country,
    is_vpn,
    // device data
    device_type, device_model, device_os, device_os_version, device_screen_resolution, device_orientation,
    // page view and click
    page_url, item_id, channel_id, channel_depth, content_type, click_id, referrer_url, push_id, utm_source,
    utm_medium, utm_campaign, is_refreshed, is_commercial, is_interstitial, page_components_state,
    p_component_id, p_component_type, p_component_location, p_component_appearance, p_component_child_count,
    // ads
    creative_advertiser_id, campaign_id, creative_id, creative_url, network, type, sub_type, ad_duration,
    pod_id, pod_index, pod_ad_position, pod_ads_planned, ad_sequence_view_num, ad_skip_time,
    ad_serving_frequency, play_duration_till_pod,
    // play
    action, reason, speed, display_on, position_time, original_timestamp, play_time_from_last_event,
    player_container_id, player_state, sequence_view_num, video_length, video_url, video_url_token,
    // error
    response_code, response_time, endpoint_url, payload_data, error_code, error_message
}
