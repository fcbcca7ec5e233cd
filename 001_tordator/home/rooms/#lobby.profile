channel.title=The Lobby
channel.topic=Welcome to the lobby
channel.admins=admin
channel.enforce_url=allow
channel.max_sessions=25
