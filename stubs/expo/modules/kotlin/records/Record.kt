// Stand-in for Expo's records: a JS object becomes a Record by the names of its @Field properties.
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD)
annotation class Field
