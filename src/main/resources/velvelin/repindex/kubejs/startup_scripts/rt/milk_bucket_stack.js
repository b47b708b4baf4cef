// Written by Repindex: lets milk buckets stack to 16.
ItemEvents.modification(event => {
  event.modify('minecraft:milk_bucket', item => {
    item.maxStackSize = 16
  })
})
