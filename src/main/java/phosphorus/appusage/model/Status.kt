/*
 * The state a Resource carries: done, failed or still loading.
 */
package phosphorus.appusage.model

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
